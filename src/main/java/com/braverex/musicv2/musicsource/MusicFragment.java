/*
 * Shows the songs or the playlists of the selected music source server, one list at a time in a
 * single RecyclerView, switched by two tab labels. onCreateView posts a delayed request for the
 * server's folders and songs, builds the views, and then installs a handler in the shared
 * ApplicationService.selectMusicSourceHandler field. That handler fills the shared songItems and
 * playlistItems lists from message strings and refreshes the adapters. loadSong and loadPlaylist
 * rebuild the adapter over the same list and restyle both tabs. onDestroyView detaches the handler
 * again, if it is still this fragment's.
 */
package com.braverex.musicv2.musicsource;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.musicv2.Constant;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.playlist.PlaylistItem;
import com.braverex.musicv2.playlist.PlaylistManager;
import com.braverex.musicv2.song.SongItem;
import com.braverex.musicv2.song.SongManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

public class MusicFragment extends Fragment {
    private View view;

    private ArrayList<SongItem> songItems;
    private ArrayList<PlaylistItem> playlistItems;
    private SongSourceItemAdapter songSourceItemAdapter;
    private PlaylistSourceItemAdapter playlistSourceItemAdapter;
    public static String sourceName = "";
    /**
     * Which tab is showing. newInstance sets it first, then loadSong and loadPlaylist set it. The
     * handler reads it so a data reply only changes the empty-state views of the tab on screen.
     */
    private boolean isPlaylist;
    private ScrollView scrollView;

    private TextView song, playlist, noData;
    private RecyclerView musicRecyclerView;
    /**
     * Kept so onDestroyView can tell whether the global handler is still the one this fragment
     * installed.
     */
    private Handler sourceHandler;

    /**
     * The flag lives only in the field, not in the arguments Bundle, so a fragment the system
     * recreates through the no-arg constructor starts on the song tab.
     */
    public static MusicFragment newInstance(boolean isPlaylist) {
        MusicFragment fragment = new MusicFragment();
        fragment.isPlaylist = isPlaylist;
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.music_fragment, container,false);
        // loadMusicSource only posts work to the main looper, so init and setAction below finish
        // first, creating the lists, adapters and handler before any request goes out.
        loadMusicSource();
        init(view);
        setAction();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sourceHandler != null) {
            // Drops pending posts and messages for this handler, because its cases touch views
            // that no longer exist after this point.
            sourceHandler.removeCallbacksAndMessages(null);
            if (ApplicationService.selectMusicSourceHandler == sourceHandler) {
                // The handler is swapped for a plain Handler only when it is still this
                // fragment's. A newer fragment's handler installed meanwhile is left alone, and
                // later sends to the field no longer reach this destroyed view.
                ApplicationService.selectMusicSourceHandler = new Handler();
            }
        }
    }

    private void loadMusicSource() {
        // The Handler is created on the calling main thread, so the runnable runs on the main
        // looper 300 ms after onCreateView has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When no server has been selected yet, no request is sent and the lists stay
                // empty, showing the noData text.
                if (ApplicationService.sourceServerItemSelected != null) {
                    RequestManager.getRequestManager()
                            .getFolderMusicSource(ApplicationService.sourceServerItemSelected.getServerIp(), ApplicationService.sourceServerItemSelected.getPort());
                    RequestManager.getRequestManager()
                            .getAllSongMusicSource(ApplicationService.sourceServerItemSelected.getServerIp(), ApplicationService.sourceServerItemSelected.getPort());
                }
            }
        }, 300);


    }

    private void init(View view) {

        song = (TextView) view.findViewById(R.id.song);
        playlist = (TextView) view.findViewById(R.id.playlist);
        musicRecyclerView = (RecyclerView) view.findViewById(R.id.musicRecyclerView);
        // The list sits inside scrollView, so nested scrolling is turned off and the outer
        // ScrollView does all scrolling.
        musicRecyclerView.setNestedScrollingEnabled(false);

        noData = (TextView) view.findViewById(R.id.noData);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        songItems = new ArrayList<>();
        playlistItems = new ArrayList<>();

        // loadSong and loadPlaylist replace this adapter and the one below with fresh ones over
        // the same lists. Only the adapter currently attached to musicRecyclerView is drawn.
        songSourceItemAdapter = new SongSourceItemAdapter(getContext(), songItems);

        musicRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        playlist.setBackgroundResource(R.drawable.border_textview_right);
        playlist.setTextColor(getActivity().getResources().getColor(R.color.blue_text_button));

        song.setTextColor(getActivity().getResources().getColor(R.color.white));
        song.setText(ApplicationService.languageManager.getValue("all_song"));

        playlistSourceItemAdapter = new PlaylistSourceItemAdapter(getContext(), playlistItems);

        // The first tab follows the newInstance flag, and the same methods later run on each tab
        // click.
        if (isPlaylist) {
            loadPlaylist();
        } else {
            loadSong();
        }
    }

    private void loadSong() {
        isPlaylist = false;
        // An empty list shows the noData text in place of the scroll view. For example, a server
        // with 0 songs shows the "music_not_found" text and hides scrollView.
        if (songItems.size() == 0) {
            noData.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }

        noData.setText(ApplicationService.languageManager.getValue("music_not_found"));
        // A new adapter is built on each tab switch. Because it wraps the same songItems list,
        // later notifyDataSetChanged calls through the field refresh what is shown.
        songSourceItemAdapter = new SongSourceItemAdapter(getContext(), songItems);
        musicRecyclerView.setAdapter(songSourceItemAdapter);

        song.setBackgroundResource(R.drawable.border_textview_left_selected);
        song.setTextColor(getActivity().getResources().getColor(R.color.white));

        playlist.setBackgroundResource(R.drawable.border_textview_right);
        playlist.setTextColor(getActivity().getResources().getColor(R.color.blue_text_button));
    }

    private void loadPlaylist() {
        // Mirrors loadSong for the playlist tab. For example, 0 playlists shows the "no_playlist"
        // text, and the selected drawable and white text move to the playlist label.
        isPlaylist = true;
        if (playlistItems.size() == 0) {
            noData.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }

        noData.setText(ApplicationService.languageManager.getValue("no_playlist"));
        playlistSourceItemAdapter = new PlaylistSourceItemAdapter(getContext(), playlistItems);
        musicRecyclerView.setAdapter(playlistSourceItemAdapter);

        playlist.setBackgroundResource(R.drawable.border_textview_right_selected);
        playlist.setTextColor(getActivity().getResources().getColor(R.color.white));

        song.setBackgroundResource(R.drawable.border_textview_left);
        song.setTextColor(getActivity().getResources().getColor(R.color.blue_text_button));
    }

    private void setAction() {
        song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSong();
            }
        });

        playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPlaylist();
            }
        });

        // Assigning the shared field replaces whatever handler was installed before, so only the
        // most recently created view that sets it gets these messages.
        ApplicationService.selectMusicSourceHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // clear all loaded songs and playlists
                    case 1:
                        // The lists are created in init, and these null checks guard the clear for
                        // a message that arrives before init.
                        if (playlistItems != null) {
                            playlistItems.clear();
                        }

                        if (songItems != null) {
                            songItems.clear();
                        }

                        scrollView.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);

                        if (songSourceItemAdapter != null) {
                            songSourceItemAdapter.notifyDataSetChanged();
                        }

                        if (playlistSourceItemAdapter != null) {
                            playlistSourceItemAdapter.notifyDataSetChanged();
                        }
                        break;
                    // all songs received from the music source
                    case Constant.GET_ALL_SONG_SOURCE_CODE:
                        String allSongData = (String) msg.obj;

                        // SongManager parses the message string into the shared songItems list
                        // that the song adapter wraps.
                        SongManager.getSongManager().loadSong(allSongData, songItems);

                        songSourceItemAdapter.notifyDataSetChanged();

                        // Both adapters are notified, whichever of them is attached.
                        playlistSourceItemAdapter.notifyDataSetChanged();

                        // Visibility only changes on the song tab, so songs arriving while the
                        // playlist tab is open leave that tab's empty-state view as it is.
                        if (!isPlaylist && songItems.size() == 0) {
                            noData.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                        } else if (!isPlaylist) {
                            noData.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // playlists received from the music source
                    case Constant.GET_ALL_PLAYLIST_SOURCE_CODE:
                        // Emptied first, so a repeated reply replaces the playlists instead of
                        // adding to them.
                        playlistItems.clear();
                        String playlistData = (String) msg.obj;
                        PlaylistManager.getPlaylistManager().loadFolder(playlistData, playlistItems);

                        playlistSourceItemAdapter.notifyDataSetChanged();

                        if (isPlaylist && playlistItems.size() == 0) {
                            noData.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                        } else if (isPlaylist) {
                            noData.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Remembered so onDestroyView can check the global field against it.
        sourceHandler = ApplicationService.selectMusicSourceHandler;
    }
}
