/*
 * Full music source view: a horizontal row of servers, a playlist list and an all-songs list, with
 * a search bar that slides away as the song list scrolls. onCreateView builds the server list from
 * ApplicationService.musicDataService, creates the adapters over local lists, and then installs
 * its own selectMusicSourceHandler. That handler empties both lists and rebinds the servers when
 * MusicSourceAdapter reports a new selection (558). It refills the lists from the song and
 * playlist data messages. Tapping the all-songs title clears playlist selection and asks the
 * selected server for all its songs again.
 */
package com.braverex.musicv2.musicsource;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.playlist.PlaylistItem;
import com.braverex.musicv2.playlist.PlaylistManager;
import com.braverex.musicv2.recycleview.HidingScrollListener;
import com.braverex.musicv2.song.SongItem;
import com.braverex.musicv2.song.SongManager;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.daimajia.swipe.util.Attributes;
import com.smarthome.main.R;

import java.util.ArrayList;

public class MusicSourceFragment extends Fragment {

    public static MusicSourceFragment newInstance() {
        Bundle args = new Bundle();
        MusicSourceFragment fragment = new MusicSourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View view;
    private RecyclerView musicSourceRecyclerView, allSongMenu, playlistMenu;
    private ArrayList<ServerItem> serverItems;
    private ArrayList<SongItem> songItems;
    private ArrayList<PlaylistItem> playlistItems;
    private MusicSourceAdapter musicSourceAdapter;
    private SongSourceItemAdapter songSourceItemAdapter;
    private PlaylistSourceItemAdapter playlistSourceItemAdapter;
    private LinearLayout searchLayout;
    private ImageView cancelImageView;
    private HidingScrollListener hidingScrollListener;
    private TextView allSongTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.music_source_view, container,false);
        loadMusicSource();
        init(view);
        setAction();
        return view;
    }

    private void hideViews() {
        // Moves the search bar up by its own height, so it slides fully off its position. For
        // example, a 120 px bar gets translationY of -120.
        searchLayout.animate().translationY(-searchLayout.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    private void showViews() {
        // Returns the bar to its laid-out position, decelerating in contrast to the accelerating
        // hide.
        searchLayout.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    private void loadMusicSource() {
        // A new list holds the copied servers, so removing items below doesn't change the list
        // held by musicDataService.
        serverItems = new ArrayList<>();
        serverItems.addAll(ApplicationService.musicDataService.getServerItems());
        // An extra ServerItem is appended after the copied servers and goes through the same
        // filter.
        serverItems.add(new ServerItem(""));
        // drop servers of type 2
        for (int i = serverItems.size() - 1; i >= 0 ; i--) {
            if (serverItems.get(i).getType() == 2) {
                serverItems.remove(serverItems.get(i));
            }
        }
    }

    private void init(View view) {
        searchLayout = (LinearLayout) view.findViewById(R.id.searchLayout);
        allSongTitle = (TextView) view.findViewById(R.id.allSongTitle);
        cancelImageView = (ImageView) view.findViewById(R.id.cancelImageView);
        musicSourceRecyclerView = (RecyclerView) view.findViewById(R.id.musicSourceRecyclerView);
        allSongMenu = (RecyclerView) view.findViewById(R.id.allSongMenu);
        playlistMenu = (RecyclerView) view.findViewById(R.id.playlistMenu);
        // The playlist list has nested scrolling turned off. The all-songs list keeps it, and its
        // scroll listener drives the search bar.
        playlistMenu.setNestedScrollingEnabled(false);
        playlistMenu.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        allSongMenu.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        playlistItems = new ArrayList<>();
        playlistSourceItemAdapter = new PlaylistSourceItemAdapter(getContext(), playlistItems);
        playlistMenu.setAdapter(playlistSourceItemAdapter);

        songItems = new ArrayList<>();
        songSourceItemAdapter = new SongSourceItemAdapter(getContext(), songItems);
        // Single mode lets only one song row's swipe layout be open at a time.
        songSourceItemAdapter.setMode(Attributes.Mode.Single);
        allSongMenu.setAdapter(songSourceItemAdapter);
        musicSourceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // The adapter wraps the filtered serverItems list built in loadMusicSource, so
        // loadMusicSource must run before init.
        musicSourceAdapter = new MusicSourceAdapter(getContext(), serverItems);
        musicSourceRecyclerView.setAdapter(musicSourceAdapter);

        allSongTitle.setTextColor(getResources().getColor(R.color.yellow));
        allSongTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
        allSongTitle.setText(ApplicationService.languageManager.getValue("v2_all_song_title"));

        allSongTitle.setTypeface(FontManager.textMediumFont);
    }

    private void setAction() {
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.appHandler.sendEmptyMessage(Constant.CANCEL_MUSIC_SOURCE_VIEW);
            }
        });

        allSongTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears playlist selection so the yellow all-songs title is the only selected
                // entry.
                for (PlaylistItem playlistItem: playlistItems) {
                    playlistItem.setSelected(false);
                }

                allSongTitle.setTextColor(getContext().getResources().getColor(R.color.yellow));

                // Needs ApplicationService.sourceServerItemSelected to be set, which
                // MusicSourceAdapter does when it binds a selected server row.
                RequestManager.getRequestManager().getAllSongMusicSource(ApplicationService.sourceServerItemSelected.getServerIp(), ApplicationService.sourceServerItemSelected.getPort());
            }
        });

        hidingScrollListener = new HidingScrollListener() {
            @Override
            public void onHide() {
                hideViews();
            }

            @Override
            public void onShow() {
                showViews();
            }
        };

        allSongMenu.addOnScrollListener(hidingScrollListener);

        // Replaces any previously installed handler, so messages sent through the shared field
        // reach this fragment until another view replaces it.
        ApplicationService.selectMusicSourceHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 528:
                        allSongTitle.setTextColor(getContext().getResources().getColor(R.color.white));
                        break;
                    // selected source changed
                    case 558:
                        // clearData empties both lists and hides the title and search bar until
                        // data for the new server arrives. The server list is then rebound so the
                        // selected icons and sourceServerItemSelected follow the tap.
                        clearData();
                        musicSourceAdapter.notifyDataSetChanged();
                        allSongTitle.setTextColor(getContext().getResources().getColor(R.color.white));
                        break;
                    // all songs received from the music source
                    case Constant.GET_ALL_SONG_SOURCE_CODE:
                        String allSongData = (String) msg.obj;
                        // songItems is not cleared in this case; it is emptied only by clearData
                        // on message 558.
                        SongManager.getSongManager().loadSong(allSongData, songItems);
                        songSourceItemAdapter.notifyDataSetChanged();
                        allSongTitle.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.VISIBLE);
                        // The scroll listener's setLoadMore is switched on only once songs have
                        // been received.
                        hidingScrollListener.setLoadMore(true);
                        playlistSourceItemAdapter.notifyDataSetChanged();
                        break;
                    // playlists received from the music source
                    case Constant.GET_ALL_PLAYLIST_SOURCE_CODE:
                        // Emptied first, so a repeated playlist reply replaces the list instead of
                        // growing it.
                        playlistItems.clear();
                        String playlistData = (String) msg.obj;
                        PlaylistManager.getPlaylistManager().loadFolder(playlistData, playlistItems);
                        playlistSourceItemAdapter.notifyDataSetChanged();
                        allSongTitle.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void clearData() {
        // The title and search bar stay hidden until the next song or playlist reply makes them
        // visible again.
        allSongTitle.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        playlistItems.clear();
        songItems.clear();
        songSourceItemAdapter.notifyDataSetChanged();
        playlistSourceItemAdapter.notifyDataSetChanged();
    }
}
