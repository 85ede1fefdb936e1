/*
 * Screen that lists local audio files from UploadManager and lets the user choose songs to upload
 * to ApplicationService.FOLDER. init copies the manager's items into the adapter's list, clears
 * every selection and asks the server for the songs already in that folder. filterItemUploaded
 * then marks local items whose names match the server songs held by SongManager and refreshes the
 * list. Taps toggle selection only on items that are not yet uploaded, and the upload button stays
 * disabled while nothing is selected. Upload passes the selection to the host activity.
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

public class UploadMusicFragment extends Fragment {

    private TextView                title;
    private TextView                upload;

    private TextView                noSongTitle;

    private ImageView               loading;

    private TextView                cancel;

    private RelativeLayout          loadingBackground;

    private RecyclerView            musicList;
    private ArrayList<UploadItem>   uploadItems;
    private ArrayList<UploadItem>   uploadItemSelected;
    private UploadItemAdapter       uploadItemAdapter;


    private MusicV2Main             musicV2Activity;

    /**
     * The host is kept only in a field. The arguments Bundle stays empty.
     */
    public static UploadMusicFragment newInstance(MusicV2Main musicV2Activity) {

        Bundle                  args                  = new Bundle();

        UploadMusicFragment     uploadMusicFragment   = new UploadMusicFragment();
        uploadMusicFragment.setArguments(args);
        uploadMusicFragment.musicV2Activity = musicV2Activity;

        return uploadMusicFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView   =   inflater.inflate(R.layout.upload_music_fragment, container, false);

        init(rootView);
        setAction();

        return rootView;
    }

    private void init(View view){

        cancel          =   view.findViewById(R.id.cancel);
        title           =   view.findViewById(androidx.media.R.id.title);
        upload          =   view.findViewById(R.id.upload);
        noSongTitle     =   view.findViewById(R.id.noSongTitle);

        musicList       =   view.findViewById(R.id.musicList);

        loading             =   view.findViewById(R.id.loading);
        loadingBackground   =   view.findViewById(R.id.loadingBackground);
        loadingBackground.setVisibility(View.GONE);

        cancel.setText(ApplicationService.languageManager.getValue("cancel"));
        upload.setText(ApplicationService.languageManager.getValue("upload"));

        noSongTitle.setText(ApplicationService.languageManager.getValue("device_media_no_song"));

        // The folder name wrapped in double quotes is used both in the title text and in the
        // server request below.
        String folder = "\"" + ApplicationService.FOLDER + "\"";
        // The localized format string gets the quoted folder name as its single argument;
        // Locale.US fixes how numbers would be formatted.
        String titleString = String.format(Locale.US, ApplicationService.languageManager.getValue("music_upload_title_v2"), folder);
        title.setText(titleString);

        title.setTypeface(FontManager.textMediumFont);

        cancel.setTypeface(FontManager.textRegularFont);
        upload.setTypeface(FontManager.textRegularFont);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        musicList.setLayoutManager(linearLayoutManager);

        uploadItems = new ArrayList<>();
        uploadItemSelected = new ArrayList<>();

        // The list is a copy, so a manager reload does not empty the adapter's list. The
        // UploadItem objects are still shared with the manager.
        uploadItems.addAll(UploadManager.getUploadManager().getUploadItems());

        // Because the items are shared, a selection left over from an earlier visit would still
        // show; resetting it keeps the items in step with the new, empty uploadItemSelected.
        for(UploadItem uploadItem : uploadItems){
            uploadItem.setSelected(false);
        }

        uploadItemAdapter   =   new UploadItemAdapter(getContext(), uploadItems);
        musicList.setAdapter(uploadItemAdapter);

        if(uploadItems.size() > 0){
            noSongTitle.setVisibility(View.GONE);
        } else {
            noSongTitle.setVisibility(View.VISIBLE);
        }

        // The cast requires the loading image's drawable to be an AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable)loading.getDrawable();
        animationDrawable.start();
        RequestManager.getRequestManager().getSongInFolderUpload(folder,0,0);
    }

    /**
     * Clears every upload flag first, so an item that is no longer on the server can be selected
     * again. Then each server song in the current folder marks the local items with an exactly
     * equal name: a server song a.mp3 in this folder grays out the local a.mp3, while A.mp3 stays
     * selectable.
     */
    public void filterItemUploaded() {
        String folder = ApplicationService.FOLDER;

        ArrayList<SongItem> songItems = new ArrayList<>();
        // Works on a snapshot of SongManager's list rather than iterating the manager's own list.
        songItems.addAll(SongManager.getSongManager().getSongItemsUpload());

        for(UploadItem uploadItem : uploadItems){
            uploadItem.setUpload(false);
        }

        for(SongItem songItem : songItems){
            if(songItem.getFolderName().equals(folder)){
                for(UploadItem uploadItem : uploadItems){
                        if(uploadItem.getSongName().equals(songItem.getSongName())){
                            uploadItem.setUpload(true);
                        }
                }
            }
        }
        loadingBackground.setVisibility(View.GONE);

        uploadItemAdapter.notifyDataSetChanged();
    }

    private void setAction(){

        // Vibrates, then asks the app handler to return to the main music screen.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.appHandler.sendEmptyMessage(Constant.BACK_MAIN_MUSIC);
            }
        });

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the fragment's live selection list itself.
                musicV2Activity.uploadMusic(uploadItemSelected);
            }
        });

        musicList.addOnItemTouchListener(new RecyclerItemClickListener(UploadMusicFragment.this.getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the same list the adapter shows, so it points to the tapped
                // row.
                UploadItem uploadItem = uploadItems.get(position);

                // Taps on uploaded items are ignored, so they can never enter the selection.
                if(!uploadItem.isUpload()){
                    if (uploadItem.isSelected()) {
                        uploadItem.setSelected(false);
                        uploadItemSelected.remove(uploadItem);
                    } else {
                        uploadItem.setSelected(true);
                        uploadItemSelected.add(uploadItem);
                    }

                    // The button's enabled look and clickability follow the selection size after
                    // every toggle.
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

        // Starts disabled because the selection is empty. setOnClickListener makes a view
        // clickable, so this must come after the listener is set, or the button would stay
        // clickable.
        upload.setAlpha(0.5f);
        upload.setFocusable(false);
        upload.setClickable(false);

    }


}
