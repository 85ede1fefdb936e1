/*
 * Shows the music servers in a grid and, when message 1 arrives, slides in a ScheduleMusicViewNew
 * for choosing a song or playlist for contextItem. Control runs through one Handler, published as
 * ApplicationService.contextMusicHandler. Message 1 clears the song and playlist stores, requests
 * both lists from the server IP and port in contextItem's selected record, and swaps the panels.
 * The GET_ALL_SONG_CONTEXT and GET_ALL_PLAY_LIST_CONTEXT replies refill those stores and reload
 * the matching list. The handler exists only after onCreateView and is withdrawn in onDestroyView,
 * and mode changes are reported to ApplicationService.contextFragmentHandler.
 */
package com.braverex.context.musicselcted;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.braverex.context.ContextFragment;
import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.playlist.PlaylistItem;
import com.braverex.musicv2.playlist.PlaylistManager;
import com.braverex.musicv2.song.SongItem;
import com.braverex.musicv2.song.SongManager;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class SelectSourceMusicFragment extends Fragment {
    private ArrayList<ServerItem> serverItems;
    private ArrayList<SongItem> songItems;
    private ArrayList<PlaylistItem> playlistItems;
    private GridView zoneGridView;
    private PlayingZoneAdapterNew playingZoneAdapter;
    private ScheduleMusicViewNew scheduleMusicView;
    private TextView titleTextView;
    private ImageView cancel;
    private boolean isSongMusic;
    private String musicName;
    private Animation enterRight, exitRight, exitLeft,enterLeft;
    private RelativeLayout musicContainer;
    private ContextItem contextItem;
    private LinearLayout tabMusicLayout;
    /**
     * Handler created in setAction; kept here so onDestroyView can tell whether the global slot
     * still points to it.
     */
    private Handler musicHandler;

    public static SelectSourceMusicFragment newInstance(ContextItem contextItem) {
        Bundle args = new Bundle();
        args.putInt("roomID", contextItem.getRoomID());
        args.putLong("id", contextItem.getId());

        SelectSourceMusicFragment fragment = new SelectSourceMusicFragment();
        // contextItem is kept in this field. The arguments bundle keeps its room and id, from
        // which onCreate finds the context again when the system re-creates the fragment.
        fragment.contextItem = contextItem;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system: the context is found again by its room and id
        if (contextItem == null) {
            contextItem = ApplicationService.contextService.getContextItem(getArguments().getInt("roomID"),
                    getArguments().getLong("id"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playing_zone_view, container, false);
        init(view);
        setAction();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The global slot is cleared only if it still holds this fragment's handler, so a newer
        // instance that registered its own handler stays hooked up.
        if (ApplicationService.contextMusicHandler == musicHandler) {
            ApplicationService.contextMusicHandler = null;
        }
        // Pending messages are dropped so none reaches handleMessage after the views it touches
        // are gone.
        if (musicHandler != null) {
            musicHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    public void setMusicName(String musicName){
        this.musicName = musicName;
    }

    /**
     * scheduleMusicView is built with contextItem, so onCreate must already have restored it; the
     * view's inflated layout goes into musicContainer, which message 1 later slides in.
     */
    private void init(View view) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        scheduleMusicView = new ScheduleMusicViewNew(getContext(),contextItem);

        serverItems = ApplicationService.serverItems;
        // Both lists are taken from the managers on each view creation; the playlist reply case
        // clears playlistItems along with the manager's list.
        songItems = SongManager.getSongManager().getSongItems();
        playlistItems = PlaylistManager.getPlaylistManager().getFolderItems();

        zoneGridView = view.findViewById(R.id.zoneGridView);
        titleTextView = view.findViewById(R.id.titleTextView);
        cancel = view.findViewById(R.id.cancel);
        tabMusicLayout = view.findViewById(R.id.tabMusicLayout);
        musicContainer = view.findViewById(R.id.musicContainer);
        musicContainer.addView(scheduleMusicView.getView());

        enterRight = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_right);
        exitRight = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_right);
        enterLeft = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_left);
        exitLeft = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_left);

        // The zone adapter receives contextItem too, so the grid and the music view work on the
        // same record.
        playingZoneAdapter = new PlayingZoneAdapterNew(getContext(),serverItems,contextItem);
        zoneGridView.setAdapter(playingZoneAdapter);

        Log.e("songItems","songItems.size(): " + songItems.size());
        Log.e("songItems","playlistItems.size(): " + playlistItems.size());

        titleTextView.setTypeface(FontManager.textMediumFont);
    }

    /**
     * Wires the cancel button and creates the handler. The no-argument Handler binds to the looper
     * of the calling thread, here the one running onCreateView, so messages are handled on that
     * thread.
     */
    private void setAction(){
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // Assigning the global slot replaces any handler registered before it, so messages sent
        // through that slot reach the fragment whose view was created last.
        ApplicationService.contextMusicHandler = musicHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    // Both stores are emptied before the two requests go out; the reply cases
                    // below refill them and reload the list.
                    case 1:
                        SongManager.getSongManager().getSongItems().clear();
                        PlaylistManager.getPlaylistManager().getFolderItems().clear();
                        RequestManager.getRequestManager().getFolderContext(contextItem.getSongSelected().getServerIP(),contextItem.getSongSelected().getPort());
                        RequestManager.getRequestManager().getAllSongContext(contextItem.getSongSelected().getServerIP(),contextItem.getSongSelected().getPort(),0,0);
                        // The music panel slides in from the right while the grid slides out to
                        // the left and leaves the layout, along with the title.
                        musicContainer.startAnimation(enterRight);
                        musicContainer.setVisibility(View.VISIBLE);
                        zoneGridView.startAnimation(exitLeft);
                        zoneGridView.setVisibility(View.GONE);
                        titleTextView.setVisibility(View.GONE);
                       tabMusicLayout.setVisibility(View.VISIBLE);
                        // The mode follows the stored song name: null or a name containing ".mp3"
                        // opens the song list, anything else the playlist list; for example
                        // "a.mp3" sends SONG and "Party" sends PLAYLIST.
                        if (contextItem.getSongSelected().getSong() != null){
                            Log.e("AAAAAAAAA", "SelectSourceMusicFragment: 11111111");
                            if (contextItem.getSongSelected().getSong().contains(".mp3")){
                                Log.e("AAAAAAAAA", "SelectSourceMusicFragment: 22222222");
                                scheduleMusicView.loadSong();
                                scheduleMusicView.setType("Song");
                                if (ApplicationService.contextFragmentHandler != null){
                                    ApplicationService.contextFragmentHandler.sendEmptyMessage(ContextFragment.SONG);
                                }
                                isSongMusic = true;
                            } else {
                                Log.e("AAAAAAAAA", "SelectSourceMusicFragment: 333333333");
                                scheduleMusicView.loadPlaylist();
                                scheduleMusicView.setType("Playlist");
                                if (ApplicationService.contextFragmentHandler != null){
                                    ApplicationService.contextFragmentHandler.sendEmptyMessage(ContextFragment.PLAYLIST);
                                }
                                isSongMusic = false;
                            }
                        } else {
                            Log.e("AAAAAAAAA", "SelectSourceMusicFragment: 444444444");
                            scheduleMusicView.loadSong();
                            scheduleMusicView.setType("Song");
                            if (ApplicationService.contextFragmentHandler != null) {
                                ApplicationService.contextFragmentHandler.sendEmptyMessage(ContextFragment.SONG);
                            }
                            isSongMusic = true;
                        }
                        break;
                    // SONG and PLAYLIST only switch the view's list and send nothing onward,
                    // unlike case 1 and the reply cases.
                    case ContextFragment.SONG:
                        scheduleMusicView.loadSong();
                        scheduleMusicView.setType("Song");
                        isSongMusic = true;
                        break;
                    case  ContextFragment.PLAYLIST:
                        scheduleMusicView.loadPlaylist();
                        scheduleMusicView.setType("Playlist");
                        isSongMusic = false;
                        break;
                    // msg.obj is the raw result string, handed to PlaylistManager.loadFolder after
                    // the lists are cleared. The view reloads only when the stored type is exactly
                    // "PlayList"; otherwise the song list stays on screen.
                    case Constant.GET_ALL_PLAY_LIST_CONTEXT:
                        playlistItems.clear();
                        String resultPlaylist = (String) msg.obj;
                        Log.e("AAAAAAAA", "contextMusicHandler resultPlaylist: " + resultPlaylist);
                        PlaylistManager.getPlaylistManager().getFolderItems().clear();
                        PlaylistManager.getPlaylistManager().loadFolder(resultPlaylist);
                        if (contextItem.getSongSelected().getType() != null && contextItem.getSongSelected().getType().equals("PlayList")) {
                            Log.e("AAAAAAAA", "contextMusicHandler type PlayList: " + PlaylistManager.getPlaylistManager().getFolderItems().size());
                            scheduleMusicView.loadPlaylist();
                            scheduleMusicView.setType("Playlist");
                            if (ApplicationService.contextFragmentHandler != null) {
                                ApplicationService.contextFragmentHandler.sendEmptyMessage(ContextFragment.PLAYLIST);
                            }
                            isSongMusic = false;
                        }
                        break;
                    case Constant.GET_ALL_SONG_CONTEXT:
                        String resultSongs = (String) msg.obj;
                        Log.e("AAAAAAAA", "contextMusicHandler resultSongs: " + resultSongs);
                        SongManager.getSongManager().getSongItems().clear();
                        SongManager.getSongManager().loadAllSong(resultSongs);
                        // When no song has been chosen yet and the reply has songs, the first song
                        // becomes the selection at position 0, and its type Song makes the reload
                        // below happen.
                        if (contextItem.getSongSelected().getSong() == null && !SongManager.getSongManager().getSongItems().isEmpty()){
                            contextItem.getSongSelected().setSong(SongManager.getSongManager().getSongItems().get(0).getSongName());
                            contextItem.getSongSelected().setFodel(SongManager.getSongManager().getSongItems().get(0).getFolderName());
                            contextItem.getSongSelected().setType("Song");
                            contextItem.getSongSelected().setPositionSong(0);
                            Log.e("AAAAAAAA", "SelectSourceMusicFragment gán bài hát");
                        }
                        // The type must be exactly "Song"; a PlayList selection leaves the
                        // playlist view in place.
                        if (contextItem.getSongSelected().getType() != null && contextItem.getSongSelected().getType().equals("Song")) {
                            scheduleMusicView.loadSong();
                            scheduleMusicView.setType("Song");
                            if (ApplicationService.contextFragmentHandler != null) {
                                ApplicationService.contextFragmentHandler.sendEmptyMessage(ContextFragment.SONG);
                            }
                            isSongMusic = true;
                        }
                        // Message 123 goes out after every song reply, whether or not the view was
                        // reloaded.
                        if (ApplicationService.contextFragmentHandler != null) {
                            ApplicationService.contextFragmentHandler.sendEmptyMessage(123);
                        }
                        break;
                }

            }
        };
    }


    /**
     * Hides the fragment rather than removing it, so its view and handler stay alive and
     * onDestroyView does not run here; musicContextHandler then gets RE_LOAD_VIEW.
     */
    private void hide() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_left,R.anim.exit_to_right);
        transaction.hide(this);
        transaction.commit();

        if (ApplicationService.musicContextHandler != null) {
            ApplicationService.musicContextHandler.sendEmptyMessage(ContextMusicSlectedView.RE_LOAD_VIEW);
        }
    }
}
