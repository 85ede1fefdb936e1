/*
 * Builds a view-based source picker that callers display through getView(): a horizontal list of
 * servers on top, and below it a song list and a playlist list that start empty. Those two lists
 * are filled only from messages posted to ApplicationService.selectMusicSourceHandler, which the
 * constructor installs after inflating and wiring the layout. Song and playlist payloads are
 * handed to SongManager and PlaylistManager to fill the adapters' lists, and what 558 empties both
 * again. The cancel icon posts CANCEL_MUSIC_SOURCE_VIEW to the app handler at once.
 */
package com.braverex.musicv2.musicsource;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.braverex.musicv2.playlist.PlaylistItem;
import com.braverex.musicv2.playlist.PlaylistItemAdapter;
import com.braverex.musicv2.playlist.PlaylistManager;
import com.braverex.musicv2.song.SongItem;
import com.braverex.musicv2.song.SongItemAdapter;
import com.braverex.musicv2.song.SongManager;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.daimajia.swipe.util.Attributes;
import com.smarthome.main.R;

import java.util.ArrayList;

/**
 * The layout inflated into view, not this View object, holds all the widgets; callers place
 * getView() on screen.
 */
public class MusicSourceView extends View {
    private View view;
    private ImageView cancelImageView;
    private TextView allSongTitle, newPlaylist;
    private RecyclerView musicSourceRecyclerView, playlistMenu, allSongMenu;
    private ArrayList<ServerItem> serverItems;
    private MusicSourceAdapter musicSourceAdapter;
    private PlaylistItemAdapter playlistItemAdapter;
    private ArrayList<PlaylistItem> playlistItems;
    private SongItemAdapter songItemAdapter;
    private ArrayList<SongItem> songItems;

    public MusicSourceView(@NonNull Context context) {
        super(context);
        // Inflated with a null root, so the root's layout parameters are not applied until a
        // caller adds it to a parent.
        view = View.inflate(context, R.layout.music_source_view, null);
        loadMusicSource();
        init(view);
        setAction();
    }

    public View getView() {
        return view;
    }

    private void loadMusicSource() {
        serverItems = new ArrayList<>();
        serverItems.addAll(ApplicationService.musicDataService.getServerItems());
        // An extra ServerItem built from an empty string is appended after the service's servers;
        // like any entry, the loop below removes it if its type is 2.
        serverItems.add(new ServerItem(""));
        // Counting down keeps the remaining indices valid while entries are removed.
        for (int i = serverItems.size() - 1; i >= 0; i--) {
            if (serverItems.get(i).getType() == 2) {
                serverItems.remove(serverItems.get(i));
            }
        }
    }

    private void init(View view) {
        allSongTitle = view.findViewById(R.id.allSongTitle);
        newPlaylist = view.findViewById(R.id.newPlaylist);
        cancelImageView = view.findViewById(R.id.cancelImageView);
        musicSourceRecyclerView = view.findViewById(R.id.musicSourceRecyclerView);
        allSongMenu = view.findViewById(R.id.allSongMenu);
        playlistMenu = view.findViewById(R.id.playlistMenu);

        playlistMenu.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        allSongMenu.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        playlistItems = new ArrayList<>();
        playlistItemAdapter = new PlaylistItemAdapter(getContext(), playlistItems);
        // Mode.Single of the swipe library lets only one row's swipe layout stay open at a time;
        // the song list below uses the same setting.
        playlistItemAdapter.setMode(Attributes.Mode.Single);
        playlistMenu.setAdapter(playlistItemAdapter);


        songItems = new ArrayList<>();
        songItemAdapter = new SongItemAdapter(getContext(), songItems);
        songItemAdapter.setMode(Attributes.Mode.Single);
        allSongMenu.setAdapter(songItemAdapter);

        // Sources scroll sideways, unlike the two vertical lists above.
        musicSourceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        musicSourceAdapter = new MusicSourceAdapter(getContext(), serverItems);
        musicSourceRecyclerView.setAdapter(musicSourceAdapter);

        allSongTitle.setTextColor(getResources().getColor(R.color.yellow));

        allSongTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
        newPlaylist.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);

        allSongTitle.setText(ApplicationService.languageManager.getValue("v2_all_song_title"));
        newPlaylist.setText(ApplicationService.languageManager.getValue("add_new_playlist"));

        allSongTitle.setTypeface(FontManager.textMediumFont);
        newPlaylist.setTypeface(FontManager.textMediumFont);

    }

    private void setAction() {
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.appHandler.sendEmptyMessage(Constant.CANCEL_MUSIC_SOURCE_VIEW);
            }
        });
        // what 558: clear, 559: songs loaded, 560: playlists loaded
        ApplicationService.selectMusicSourceHandler = new Handler() {
            // The field is shared with SongInFolderFragment, which assigns its own handler;
            // whichever was assigned last receives these messages.
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case Constant.GET_ALL_SONG_SOURCE_CODE:
                        String folder = (String) msg.obj;
                        // loadSong is given the message payload and the list the adapter already
                        // holds, so the adapter is notified only afterwards. Both headers become
                        // visible once data has arrived.
                        SongManager.getSongManager().loadSong(folder, songItems);
                        songItemAdapter.notifyDataSetChanged();
                        allSongTitle.setVisibility(VISIBLE);
                        newPlaylist.setVisibility(VISIBLE);
                        break;

                    case Constant.GET_ALL_PLAYLIST_SOURCE_CODE:
                        String playlistName = (String) msg.obj;
                        // Same pattern for playlists: PlaylistManager fills playlistItems from the
                        // name in obj before the redraw.
                        PlaylistManager.getPlaylistManager().loadFolder(playlistName, playlistItems);
                        playlistItemAdapter.notifyDataSetChanged();
                        allSongTitle.setVisibility(VISIBLE);
                        newPlaylist.setVisibility(VISIBLE);
                        break;

                    case 558:
                        clearData();
                        break;

                    default:
                        break;
                }
            }
        };

    }

    /**
     * Reverses what the load cases did. The headers are hidden and both lists are emptied in
     * place, so the adapters keep the same list objects, and then both lists are redrawn.
     */
    private void clearData() {
        allSongTitle.setVisibility(GONE);
        newPlaylist.setVisibility(GONE);
        playlistItems.clear();
        songItems.clear();
        songItemAdapter.notifyDataSetChanged();
        playlistItemAdapter.notifyDataSetChanged();
    }
}
