/*
 * Screen where the user picks the playlist or playlists a song is copied or moved to. The list is
 * built from clone() copies of PlaylistManager's folder items, minus the entry named like the
 * song's current playlist. Copy mode allows any number of targets, while move mode allows exactly
 * one. Accept sends copySong with the names joined by "|", or moveSong with the single target,
 * shows a loading animation, and returns to the music screen after one second. setPlaylistName,
 * setSongName and setCopy must be called before the view is created, because init reads
 * playlistName and isCopy.
 */
package com.braverex.musicv2.song;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.playlist.NewPlaylistDialog;
import com.braverex.musicv2.playlist.PlaylistItem;
import com.braverex.musicv2.playlist.PlaylistManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

public class EditMusicFragment extends Fragment {
    private TextView title;
    private TextView close;
    private TextView accept;
    private RecyclerView playlist;
    private TextView newPlaylist;
    private ImageView loading;
    private RelativeLayout loadingBackground;

    /**
     * Index of the one selected row in move mode, or -1 when no row is selected. Copy mode does
     * not use it.
     */
    private int currentPosition;
    /**
     * Created in init and given to the adapter by reference, so every change here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<PlaylistItem> playlistItems;
    private EditMusicAdapter editMusicAdapter;
    private String playlistName;
    /**
     * Holds the same objects as playlistItems, which is why remove(item) takes out the entry that
     * was tapped.
     */
    private ArrayList<PlaylistItem> listSelected;
    private String songName;
    private boolean isCopy;
    /**
     * Only cleared here, after accept. Callers read and set it through the accessors below.
     */
    private boolean isShowEdit = false;

    /**
     * The Bundle is empty. Configuration comes from the setters, which must run before
     * onCreateView.
     */
    public static EditMusicFragment newInstance() {
        Bundle fragmentBundle = new Bundle();

        EditMusicFragment editMusicFragment = new EditMusicFragment();
        editMusicFragment.setArguments(fragmentBundle);

        return editMusicFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.copy_music_fragment, container, false);

        init(view);

        setAction();

        return view;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setCopy(boolean copy) {
        isCopy = copy;
    }

    public boolean isShowEdit() {
        return isShowEdit;
    }

    public void setShowEdit(boolean showEdit) {
        this.isShowEdit = showEdit;
    }

    /**
     * Refills with clones of the manager's entries, without the source playlist, as init does.
     * listSelected and currentPosition are cleared and accept is disabled again.
     */
    public void reloadData() {
        // Requires onCreateView to have run first, since playlistItems, listSelected, accept and
        // the adapter are only created in init.
        playlistItems.clear();
        for (PlaylistItem playlistItem : PlaylistManager.getPlaylistManager().getFolderItems()) {
            playlistItems.add(playlistItem.clone());
        }
        playlistItemsFilter();
        listSelected.clear();
        currentPosition = -1;
        accept.setAlpha((float) 0.5);
        accept.setFocusable(false);
        accept.setClickable(false);
        editMusicAdapter.notifyDataSetChanged();
    }

    /**
     * Reads playlistName (through the filter) and isCopy (for the title), so their setters must
     * already have been called.
     */
    private void init(View view) {
        title = view.findViewById(R.id.title);
        close = view.findViewById(R.id.close);
        accept = view.findViewById(R.id.accept);
        newPlaylist = view.findViewById(R.id.newPlaylist);
        playlist = view.findViewById(R.id.playlist);
        playlist.setNestedScrollingEnabled(false);

        close.setText(ApplicationService.languageManager.getValue("cancel"));
        accept.setText(ApplicationService.languageManager.getValue("accept"));
        newPlaylist.setText(ApplicationService.languageManager.getValue("add_new_playlist"));
        loading = view.findViewById(R.id.loading);
        loadingBackground = view.findViewById(R.id.loadingBackground);
        // The loading overlay stays hidden until accept is pressed.
        loadingBackground.setVisibility(View.GONE);

        title.setTypeface(FontManager.textMediumFont);
        close.setTypeface(FontManager.textRegularFont);
        accept.setTypeface(FontManager.textMediumFont);

        currentPosition = -1;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false);
        playlist.setLayoutManager(linearLayoutManager);

        playlistItems = new ArrayList<>();
        listSelected = new ArrayList<>();
        ArrayList<PlaylistItem> playlistFolderItems = PlaylistManager.getPlaylistManager()
                .getFolderItems();
        // The selection flags toggled by the click handler are set on these clone() results, not
        // on the manager's own list entries.
        for (PlaylistItem playlistItem : playlistFolderItems) {
            playlistItems.add(playlistItem.clone());
        }

        // Drops the current playlist so it is not offered as a target.
        playlistItemsFilter();

        editMusicAdapter = new EditMusicAdapter(getContext(), playlistItems);
        playlist.setAdapter(editMusicAdapter);
        // Only the title depends on the mode here. The click handlers check isCopy again on every
        // event.
        if (isCopy) {
            Log.e("EditMusic", "copy_title");
            title.setText(ApplicationService.languageManager.getValue("copy_title"));
        } else {
            Log.e("EditMusic", "move_title");
            title.setText(ApplicationService.languageManager.getValue("move_title"));

        }
    }

    private void setAction() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel returns through the app handler without sending any request.
                ApplicationService.appHandler.sendEmptyMessage(Constant.BACK_MAIN_MUSIC);
            }
        });

        playlist.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        PlaylistItem item = playlistItems.get(position);
                        // Copy mode toggles each tapped row independently. For example, tapping A
                        // then B gives [A, B] with accept enabled, and tapping A again leaves [B].
                        // Accept stays enabled while at least one entry remains.
                        if (isCopy) {
                            if (item.isSelected()) {
                                listSelected.remove(item);
                                item.setSelected(false);
                            } else {
                                listSelected.add(item);
                                item.setSelected(true);
                            }
                            if (listSelected.size() > 0) {
                                accept.setAlpha(1);
                                accept.setFocusable(true);
                                accept.setClickable(true);
                            } else {
                                accept.setAlpha((float) 0.5);
                                accept.setFocusable(false);
                                accept.setClickable(false);
                            }
                            editMusicAdapter.notifyDataSetChanged();
                        } else {
                            // Move mode keeps a single selection. Tapping row 2 selects it.
                            // Tapping row 5 then clears row 2, replaces it in listSelected and
                            // sets currentPosition to 5. Tapping row 5 again empties the
                            // selection, disables accept and resets currentPosition to -1.
                            if (currentPosition >= 0) {
                                if (currentPosition != position) {
                                    item.setSelected(true);
                                    playlistItems.get(currentPosition).setSelected(false);
                                    listSelected.remove(playlistItems.get(currentPosition));
                                    listSelected.add(item);
                                    currentPosition = position;
                                } else {
                                    item.setSelected(false);
                                    listSelected.remove(item);
                                    accept.setAlpha((float) 0.5);
                                    accept.setFocusable(false);
                                    accept.setClickable(false);
                                    currentPosition = -1;
                                }
                            } else {
                                item.setSelected(true);
                                listSelected.add(item);
                                currentPosition = position;
                                accept.setAlpha(1);
                                accept.setFocusable(true);
                                accept.setClickable(true);
                            }
                            editMusicAdapter.notifyDataSetChanged();
                        }
                    }
                }));

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCopy) {
                    // Names are joined with "|" and no trailing separator. For example, [Rock,
                    // Jazz] gives "Rock|Jazz", and a single entry gives just its name.
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < listSelected.size(); i++) {
                        if (i == listSelected.size() - 1)
                            stringBuilder.append(listSelected.get(i).getPlaylistName());
                        else {
                            stringBuilder.append(listSelected.get(i).getPlaylistName());
                            stringBuilder.append("|");
                        }
                    }
                    RequestManager.getRequestManager()
                            .copySong(songName, playlistName, stringBuilder.toString());
                } else {
                    // Uses the first entry, which in move mode is the only one. The size check
                    // skips the request when nothing is selected.
                    if (listSelected.size() > 0) {
                        String playList = listSelected.get(0).getPlaylistName();
                        RequestManager.getRequestManager().moveSong(songName, playlistName, playList.toString());
                    }

                }
                // The cast requires the loading image's drawable to be an AnimationDrawable.
                loadingBackground.setVisibility(View.VISIBLE);
                ((AnimationDrawable) loading.getDrawable()).start();

                // The return is on a fixed 1000 ms timer and is not tied to any result of the
                // request above.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        isShowEdit = false;
                        ApplicationService.appHandler.sendEmptyMessage(Constant.BACK_MAIN_MUSIC);
                    }
                }, 1000);
            }
        });

        newPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the new-playlist dialog as a separate activity. This listener does not
                // change the list; reloadData refills it.
                Intent intent = new Intent(getActivity(), NewPlaylistDialog.class);
                startActivity(intent);
            }
        });

        // Accept starts disabled (half transparent, not clickable) until a row is chosen.
        accept.setAlpha((float) 0.5);
        accept.setFocusable(false);
        accept.setClickable(false);

    }

    /**
     * Removes only the first entry whose name equals playlistName and then returns, so the shifted
     * indexes after remove are never walked. If playlistName is null, equals returns false and
     * nothing is removed.
     */
    private void playlistItemsFilter() {
        for (int i = 0; i < playlistItems.size(); i++) {
            PlaylistItem item = playlistItems.get(i);
            if (item.getPlaylistName().equals(playlistName)) {
                playlistItems.remove(item);
                return;
            }
        }
    }

}
