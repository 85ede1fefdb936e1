/*
 * Shows the songs offered by UploadManager as a selectable list, lets the user pick those not
 * already in the current folder, and hands the picks to the music page for upload. init copies the
 * manager's items and clears their selection. It fills the list, starts the loading animation and
 * requests the songs in ApplicationService.FOLDER. filterItemUploaded reads that folder's songs
 * from SongManager and flags matching items as already uploaded. Tapping a row toggles it in
 * uploadItemSelected, and the upload button stays dimmed and unclickable while that list is empty.
 */
package com.braverex.musicv2.upload;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.context.RecyclerItemClickListener;
import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.braverex.musicv2.main.MusicV2Main;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.song.SongItem;
import com.braverex.musicv2.song.SongManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Locale;

public class UploadMusicV3Fragment extends Fragment {
    private MusicV2Main musicV2Main;
    private ArrayList<UploadItem> uploadItems;
    /**
     * Items the user has ticked, in tap order; the click listener keeps each item's selected flag
     * and its membership here in step.
     */
    private ArrayList<UploadItem> uploadItemSelected;
    private UploadItemAdapter uploadItemAdapter;

    private TextView cancel;
    private TextView title;
    private TextView upload;
    private TextView noSongTitle;
    private RecyclerView musicList;
    private ImageView loading;
    private RelativeLayout loadingBackground;

    /**
     * The host is stored in a field, not in the Bundle; an instance the system re-creates finds
     * it again in onCreate.
     */
    public static UploadMusicV3Fragment newInstance(MusicV2Main musicV2Main) {
        Bundle args = new Bundle();
        UploadMusicV3Fragment fragment = new UploadMusicV3Fragment();
        fragment.setArguments(args);
        fragment.musicV2Main = musicV2Main;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system: the host is the music page among the screen's fragments.
        if (musicV2Main == null) {
            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MusicV2Main)
                    musicV2Main = (MusicV2Main) fragment;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_music_fragment, container, false);
        init(view);
        setAction();
        return view;
    }

    private void init(View view) {
        cancel = view.findViewById(R.id.cancel);
        title = view.findViewById(androidx.media.R.id.title);
        upload = view.findViewById(R.id.upload);
        noSongTitle = view.findViewById(R.id.noSongTitle);
        musicList = view.findViewById(R.id.musicList);
        loading = view.findViewById(R.id.loading);
        loadingBackground = view.findViewById(R.id.loadingBackground);
        loadingBackground.setVisibility(View.GONE);

        cancel.setText(ApplicationService.languageManager.getValue("cancel"));
        upload.setText(ApplicationService.languageManager.getValue("upload"));
        noSongTitle.setText(ApplicationService.languageManager.getValue("device_media_no_song"));

        // The folder name is wrapped in double quotes both for the title's format argument and for
        // the request, e.g. Music becomes "Music".
        String folder = "\"" + ApplicationService.FOLDER + "\"";
        // Locale.US makes the placeholder formatting independent of the device locale.
        String titleString = String.format(Locale.US, ApplicationService.languageManager.getValue("music_upload_title_v2"), folder);
        title.setText(titleString);
        title.setTypeface(FontManager.textMediumFont);
        cancel.setTypeface(FontManager.textRegularFont);
        upload.setTypeface(FontManager.textRegularFont);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        musicList.setLayoutManager(layoutManager);
        uploadItems = new ArrayList<>();
        uploadItemSelected = new ArrayList<>();
        // Selection from any earlier visit is reset on these items so every row starts unticked,
        // matching the empty uploadItemSelected.
        uploadItems.addAll(UploadManager.getUploadManager().getUploadItems());
        for (UploadItem uploadItem : uploadItems) {
            uploadItem.setSelected(false);
        }
        uploadItemAdapter = new UploadItemAdapter(this.getContext(), uploadItems);
        musicList.setAdapter(uploadItemAdapter);
        if (uploadItems.size() > 0) {
            noSongTitle.setVisibility(View.GONE);
        } else {
            noSongTitle.setVisibility(View.VISIBLE);
        }
        // The loading image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) loading.getDrawable();
        animationDrawable.start();
        // Starts the request for the quoted folder's songs; nothing here waits for the answer.
        RequestManager.getRequestManager().getSongInFolderUpload("\"" + ApplicationService.FOLDER + "\"", 0, 0);
    }

    /**
     * Flags each upload item whose name equals, case-sensitively, a song whose folder is the plain
     * unquoted FOLDER. For example, folder songs A and B with items A and C gives A upload true
     * and C false. If no song belongs to the folder, no flag is touched, so earlier flags remain.
     * It ends by hiding the overlay and redrawing the list.
     */
    public void filterItemUploaded() {
        String folderName = ApplicationService.FOLDER;
        ArrayList<SongItem> listMusicItems = new ArrayList<>();
        listMusicItems.addAll(SongManager.getSongManager().getSongItemsUpload());
        boolean folderHasSongs = false;
        for (SongItem songItem :
                listMusicItems) {
            if (songItem.getFolderName().equals(folderName)) {
                if (!folderHasSongs) {
                    // clear the old state once, then mark every song already in the folder
                    for (UploadItem item : uploadItems) {
                        item.setUpload(false);
                    }
                    folderHasSongs = true;
                }
                for (UploadItem item :
                        uploadItems) {
                    if (item.getSongName().equals(songItem.getSongName())) {
                        item.setUpload(true);
                    }
                }
            }
        }
        loadingBackground.setVisibility(View.GONE);
        uploadItemAdapter.notifyDataSetChanged();
    }

    private void setAction() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.vibrateSoundService.vibrate();
                // Returning to the main music page goes through an app handler message rather than
                // the fragment manager.
                ApplicationService.appHandler.sendEmptyMessage(Constant.BACK_MAIN_MUSIC);
            }
        });

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the live selection list itself, so later taps keep changing the same list
                // the music page received.
                musicV2Main.uploadMusic(uploadItemSelected);
            }
        });

        musicList.addOnItemTouchListener(new RecyclerItemClickListener(this.getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                UploadItem uploadItem = uploadItems.get(position);
                // Rows already in the folder ignore taps, so they never enter the selection.
                if (!uploadItem.isUpload()) {
                    if (uploadItem.isSelected()) {
                        uploadItem.setSelected(false);
                        uploadItemSelected.remove(uploadItem);
                    } else {
                        uploadItem.setSelected(true);
                        uploadItemSelected.add(uploadItem);
                    }
                    // Button state follows the selection size: tick one row and the size is 1,
                    // giving full alpha and a clickable button; untick it and the size is 0,
                    // giving alpha 0.5 and no clicks.
                    if (uploadItemSelected.size() > 0) {
                        upload.setAlpha(1.0f);
                        upload.setFocusable(true);
                        upload.setClickable(true);
                    } else {
                        upload.setAlpha(0.5f);
                        upload.setFocusable(false);
                        upload.setClickable(false);
                    }
                    uploadItemAdapter.notifyDataSetChanged();
                }
            }
        }));
        // These lines must follow setOnClickListener, which makes the view clickable again. The
        // button starts disabled because the selection is empty.
        upload.setAlpha(0.5f);
        upload.setFocusable(false);
        upload.setClickable(false);
    }
}
