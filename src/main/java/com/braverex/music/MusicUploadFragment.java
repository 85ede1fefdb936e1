/*
 * Lets the user pick MP3 files from the device media store that are not yet in the media service
 * list, and hands them to the activity for upload. onCreateView wires the views and scans the
 * store into songsDevice. updateUI then copies into songs only those items whose name matches no
 * known media item. Tapping a row toggles its selected flag and keeps songsSelected in step, and
 * the upload button is enabled only while that list is non-empty. Upload and the backdrop both
 * remove this fragment; upload also passes the selected list to the activity.
 */
package com.braverex.music;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.media.MediaItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class MusicUploadFragment extends Fragment {
    private ImageView background;
    private TextView uploadTitle;
    private TextView noSong;
    private ListView musicUploadListView;
    private TextView uploadButton;
    private TextView cancel;

    /**
     * Backs the adapter: the device songs minus those already uploaded.
     */
    private ArrayList<MusicItemUpload> songs;
    /**
     * Every MP3 found by the media store scan, before filtering.
     */
    private ArrayList<MusicItemUpload> songsDevice;
    /**
     * Items currently flagged selected, in the order they were picked; this same list object goes
     * to the activity on upload.
     */
    private ArrayList<MusicItemUpload> songsSelected;
    private MusicUploadAdapter musicItemUploadAdapter;
    private MusicActivity musicActivity;

    public static MusicUploadFragment newInstance(MusicActivity musicActivity) {
        Bundle args = new Bundle();

        MusicUploadFragment fragment = new MusicUploadFragment();
        fragment.setArguments(args);
        // Held in a plain field rather than the arguments, so a fragment recreated by the system
        // starts with it null; the upload click then falls back to the hosting activity.
        fragment.musicActivity = musicActivity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_upload, container, false);

        init(view);
        setAction();

        uploadTitle.setText(ApplicationService.languageManager.getValue("music_upload_title"));
        uploadButton.setText(ApplicationService.languageManager.getValue("upload"));
        noSong.setText(ApplicationService.languageManager.getValue("upload"));
        cancel.setText(ApplicationService.languageManager.getValue("cancel"));

        // data music
        songs = new ArrayList<MusicItemUpload>();
        songsDevice = new ArrayList<MusicItemUpload>();
        songsSelected = new ArrayList<MusicItemUpload>();

        // The adapter wraps songs, which is still empty at this point; updateUI fills it and
        // notifies the adapter.
        musicItemUploadAdapter = new MusicUploadAdapter(getContext(), songs);
        musicUploadListView.setAdapter(musicItemUploadAdapter);

        scanDeviceForMp3Files();

        updateUI();

        return view;
    }

    /**
     * Init components of fragment
     */
    private void init(View view) {
        background = view.findViewById(R.id.background);
        uploadTitle = view.findViewById(R.id.uploadTitle);
        noSong = view.findViewById(R.id.noSong);
        musicUploadListView = view.findViewById(R.id.uploadMusicList);
        uploadButton = view.findViewById(R.id.uploadButton);
        cancel = view.findViewById(R.id.cancel);

        uploadTitle.setTypeface(FontManager.textRegularFont);
        noSong.setTypeface(FontManager.textRegularFont);
        uploadButton.setTypeface(FontManager.textRegularFont);
        cancel.setTypeface(FontManager.textRegularFont);

        // Starts disabled and half transparent until at least one song is selected.
        uploadButton.setClickable(false);
        uploadButton.setAlpha(0.5f);
    }

    private void setAction() {
        musicUploadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggling the item flag and its membership in songsSelected together keeps them
                // equal. A tap on a selected row clears the flag and removes the item; a tap on
                // any other row sets the flag and appends the item.
                if (songs.get(position).isSelected()) {
                    songs.get(position).setSelected(false);
                    songsSelected.remove(songs.get(position));
                } else {
                    songs.get(position).setSelected(true);
                    songsSelected.add(songs.get(position));
                }
                musicItemUploadAdapter.notifyDataSetChanged();
                // Example: selecting two rows and then clearing one leaves size 1, so the button
                // stays enabled; clearing the other drops the size to 0 and disables it again.
                if (songsSelected.size() > 0) {
                    uploadButton.setClickable(true);
                    uploadButton.setAlpha(1.0f);
                } else {
                    uploadButton.setClickable(false);
                    uploadButton.setAlpha(0.5f);
                }
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicActivity == null && getActivity() instanceof MusicActivity) {
                    musicActivity = (MusicActivity) getActivity();
                }
                // The fragment is removed before the upload starts, and songsSelected, still
                // referenced by this listener, is passed on afterwards.
                hide();
                if (musicActivity != null) {
                    musicActivity.uploadMusic(songsSelected);
                }
            }
        });
        // Setting the listener made it clickable again: it stays off until a song is picked
        uploadButton.setClickable(false);


        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts an empty message with code 304 to the shared app handler; this listener
                // does not remove the fragment itself.
                ApplicationService.appHandler.sendEmptyMessage(304);
            }
        });
    }

    private void updateUI() {
        // Runs once per view creation, and songs starts empty each time because onCreateView
        // builds new lists before calling it.
        for (MusicItemUpload item : songsDevice) {
            if (!isUploaded(item)) {
                songs.add(item);
            }
        }
        // An empty scan shows the no-song text; a non-empty scan in which every song already
        // exists shows the full text instead.
        if (songsDevice.size() == 0) {
            noSong.setText(ApplicationService.languageManager.getValue("music_upload_no_song"));
            noSong.setVisibility(View.VISIBLE);
        } else if (songs.size() == 0) {
            noSong.setText(ApplicationService.languageManager.getValue("music_upload_full"));
            noSong.setVisibility(View.VISIBLE);
        } else {
            noSong.setVisibility(View.GONE);
        }
        musicItemUploadAdapter.notifyDataSetChanged();
    }

    private void scanDeviceForMp3Files() {
        // Cursor columns are read back by index in this order: 0 title, 1 artist, 2 file path, 3
        // display name.
        String[] STAR = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION};
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Returns only rows flagged as music, ordered by title with a locale-aware collation.
            cursor = getContext().getContentResolver().query(uri, STAR, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
            if (cursor != null) {
                // On an empty result, moveToFirst leaves the cursor past the last row, so the loop
                // body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String trackName = cursor.getString(0);
                    String artistName = cursor.getString(1);
                    String path = cursor.getString(2);

                    String displayName = cursor.getString(3);
                    // First strips a space-prefixed extension anywhere in the name. If the name
                    // still ends with the bare extension, every occurrence of it is then removed,
                    // so "Song .mp3" and "Song.mp3" both become "Song".
                    displayName = displayName.replace(" .mp3", "");
                    if (displayName.endsWith(".mp3")) {
                        displayName = displayName.replace(".mp3", "");
                    }


                    // All columns are read above, so advancing here does not change the values
                    // checked below.
                    cursor.moveToNext();
                    if (path != null) {
                        // The suffix test is case-sensitive, so a path ending in ".MP3" is
                        // skipped.
                        if (path.endsWith(".mp3")) {
                            MusicItemUpload item = new MusicItemUpload(displayName, path);
                            songsDevice.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null display name, ends the scan but keeps the songs
            // already added.
            e.printStackTrace();
        }
        // The cursor is closed after the try, so it is released whether or not the scan threw.
        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Matches by exact, case-sensitive name against the media service list, using the stripped
     * display name and not the file path.
     */
    private boolean isUploaded(MusicItemUpload item) {
        ArrayList<MediaItem> mediaItems = ApplicationService.mediaService.getMediaItems();
        for (MediaItem mediaItem : mediaItems) {
            if (mediaItem.getName().equals(item.getMusicName())) {
                return true;
            }
        }
        return false;
    }

    private void hide() {
        background.setImageResource(android.R.color.transparent);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The animations are set before hide and remove so that they apply to those operations in
        // this transaction.
        fragmentTransaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
        fragmentTransaction.hide(this);
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
    }
}
