/*
 * Inflates a song-or-playlist picker and hands the inflated layout out through getView(), so hosts
 * add that layout, not this View, to their containers. loadSong and loadPlaylist each fill a
 * cached copy of the manager's list, highlight the row matching musicName, attach a new adapter
 * and scroll to it. They also set isSongSelected, so the one touch listener built in init knows
 * which list a tap indexes. Selections made while loading or by a tap are written into
 * contextItem's selected-song record, and taps also update musicName, song, fodel, type and
 * ContextFragment.songName.
 */
package com.braverex.context.musicselcted;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.context.ContextFragment;
import com.braverex.context.RecyclerItemClickListener;
import com.braverex.glui.FontManager;
import com.braverex.musicv2.playlist.PlaylistItem;
import com.braverex.musicv2.playlist.PlaylistManager;
import com.braverex.musicv2.song.SongItem;
import com.braverex.musicv2.song.SongManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ScheduleMusicViewNew extends View {
    private RecyclerView musicList;
    private NewScheduleSongAdapter scheduleSongAdapter;
    private NewSchedulePlaylistAdapter schedulePlaylistAdapter;
    private ArrayList<SongItem> songItems;
    private ArrayList<PlaylistItem> playlistItems;
    private TextView noteTextView, noSchedule;
    /**
     * Root of the inflated layout; it is inflated with no parent, so it stays detached until a
     * caller adds getView() to a container.
     */
    private View view;
    /**
     * Decides which list a tap in the touch listener applies to; loadSong sets it true and
     * loadPlaylist false, so the last load call wins.
     */
    private boolean isSongSelected = true;
    /**
     * Index of the highlighted row in each list; init sets both to -1, which the >= 0 guards in
     * loadSong, loadPlaylist and the playlist tap read as no earlier row.
     */
    private int currentPositionSong,currentPositionPlaylist;
    /**
     * musicName holds the current pick as folder/song for songs or the bare name for playlists;
     * song changes only on song taps, while fodel and type change on taps or through their
     * setters.
     */
    private String musicName,song,fodel,type;
    private ContextItem contextItem;

    public ScheduleMusicViewNew(Context context, ContextItem contextItem) {
        super(context);
        Log.e("ScheduleMusicView", "ScheduleMusicView: ");
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.schedule_music_view_new, null);
        this.contextItem = contextItem;
        init();
    }

    public View getView() {
        return view;
    }

    /**
     * Shows the song list. The cached songItems copy is refilled from SongManager only while it is
     * null or empty, so a non-empty copy from an earlier call is kept as it is. With songs
     * present, a stored selection of type null or PlayList is reset to the first song at position
     * 0. Then the row found by getIndexSongMusic, or row 0 when none matches, is highlighted and
     * becomes musicName.
     */
    public void loadSong() {
        isSongSelected = true;
        if (songItems == null || songItems.size() == 0) {
            songItems = new ArrayList<>();
            songItems.addAll(SongManager.getSongManager().getSongItems());
        }
        Log.e("ScheduleMusicViewNew","loadSong: songItems: " + songItems.size());
        if (songItems.size() > 0) {
            if (contextItem.getSongSelected().getType() == null || contextItem.getSongSelected().getType().equals("PlayList")) {
                contextItem.getSongSelected().setFodel(songItems.get(0).getFolderName());
                contextItem.getSongSelected().setSong(songItems.get(0).getSongName());
                contextItem.getSongSelected().setType("Song");
                contextItem.getSongSelected().setPositionSong(0);
            }
            noteTextView.setVisibility(VISIBLE);
            noteTextView.setText(ApplicationService.languageManager.getValue("select_a_song"));
            noSchedule.setVisibility(GONE);
            // All flags are cleared first because the SongItem objects can still carry a selected
            // flag from an earlier load or tap.
            for (SongItem songItem : songItems) {
                songItem.setSelected(false);
            }
            if (currentPositionSong >= 0) {
                songItems.get(currentPositionSong).setSelected(false);
            }
            // Example: musicName "Pop/a.mp3" gives getSong() "a.mp3"; the a.mp3 row in folder Pop
            // wins, else the first a.mp3 in any folder, else -1, which falls back to row 0.
            currentPositionSong = getIndexSongMusic();
            if (currentPositionSong < 0) currentPositionSong = 0;
            SongItem songItem = songItems.get(currentPositionSong);
            songItem.setSelected(true);
            // musicName is rebuilt from the chosen row, so it is a full folder/song string even
            // when the row matched only by song name.
            musicName = songItem.getFolderName() + "/" + songItem.getSongName();
            // A new adapter is built on every load, replacing whichever list adapter was attached
            // before.
            scheduleSongAdapter = new NewScheduleSongAdapter(getContext(), songItems, contextItem);
            musicList.setAdapter(scheduleSongAdapter);
            musicList.scrollToPosition(currentPositionSong);
        } else {
            noteTextView.setVisibility(GONE);
            noSchedule.setVisibility(VISIBLE);
            scheduleSongAdapter = new NewScheduleSongAdapter(getContext(), songItems, contextItem);
            musicList.setAdapter(scheduleSongAdapter);
        }
    }

    /**
     * Shows the playlist list in the same way as loadSong. When the stored type is Song, the
     * default comes from PlaylistManager's current list rather than the cached copy, and both its
     * folder and song are set to the playlist name, the same shape a playlist tap writes.
     */
    public void loadPlaylist() {
        isSongSelected = false;
        if (playlistItems == null || playlistItems.size() == 0) {
            playlistItems = new ArrayList<>();
            playlistItems.addAll(PlaylistManager.getPlaylistManager().getFolderItems());
        }
        Log.e("ScheduleMusicViewNew","loadPlaylist: playlistItems: " + playlistItems.size());
        if (playlistItems.size() > 0) {
            if ("Song".equals(contextItem.getSongSelected().getType())) {
                contextItem.getSongSelected().setFodel(PlaylistManager.getPlaylistManager().getFolderItems().get(0).getPlaylistName());
                contextItem.getSongSelected().setSong(PlaylistManager.getPlaylistManager().getFolderItems().get(0).getPlaylistName());
                contextItem.getSongSelected().setType("PlayList");
                contextItem.getSongSelected().setPositionSong(0);
            }
            noteTextView.setVisibility(VISIBLE);
            noteTextView.setText(ApplicationService.languageManager.getValue("select_a_playlist"));
            noSchedule.setVisibility(GONE);
            noSchedule.setText(ApplicationService.languageManager.getValue("no_music_data"));
            for (PlaylistItem playlistItem : playlistItems) {
                playlistItem.setSelected(false);
            }
            if (currentPositionPlaylist >= 0) {
                playlistItems.get(currentPositionPlaylist).setSelected(false);
            }
            // Names without ".mp3" come back whole from getSong(), so musicName "Party" selects
            // the playlist named Party, while a song path such as "Pop/a.mp3" can only match a
            // playlist named a.mp3.
            currentPositionPlaylist = getIndexPlaylistMusic();
            if (currentPositionPlaylist < 0) currentPositionPlaylist = 0;
            PlaylistItem playlistItem = playlistItems.get(currentPositionPlaylist);
            playlistItem.setSelected(true);
            musicName = playlistItems.get(currentPositionPlaylist).getPlaylistName();
            schedulePlaylistAdapter = new NewSchedulePlaylistAdapter(getContext(), playlistItems, contextItem);
            musicList.setAdapter(schedulePlaylistAdapter);
            musicList.scrollToPosition(currentPositionPlaylist);
        } else {
            noteTextView.setVisibility(GONE);
            noSchedule.setVisibility(VISIBLE);
            schedulePlaylistAdapter = new NewSchedulePlaylistAdapter(getContext(), playlistItems, contextItem);
            musicList.setAdapter(schedulePlaylistAdapter);
        }
    }

    public String getMusicName() {
        return musicName;
    }

    public String getSongName() {
        return song;
    }

    public String getFodel() {
        return fodel;
    }

    public int getCurrentPositionSong() {
        return currentPositionSong;
    }

    public int getCurrentPositionPlaylist() {
        return currentPositionPlaylist;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFodel(String fodel) {
        this.fodel = fodel;
    }

    /**
     * A null musicName counts as a song; otherwise the ".mp3" substring alone decides, so a
     * playlist whose name contains .mp3 also counts as a song.
     */
    public boolean isSong() {
        if (musicName == null) return true;
        return musicName.contains(".mp3");
    }

    public void setMusicName(String musicName){
        this.musicName = musicName;
        Log.e("songItems","setMusicName: " + musicName);
    }

    /**
     * Names without ".mp3" are returned unchanged. Song paths must split into exactly two parts:
     * "Pop/a.mp3" gives "a.mp3", while "a.mp3" or "x/y/a.mp3" give an empty string.
     */
    public String getSong(){
        if (musicName == null || !musicName.contains(".mp3")) return musicName;
        String array[] = musicName.split("/");
        if (array.length == 2) {
            return array[1];
        } else {
            return "";
        }
    }

    /**
     * Finds the child views, sets a vertical LinearLayoutManager, and installs one touch listener
     * that serves both lists.
     */
    private void init() {
        noteTextView = view.findViewById(R.id.noteTextView);
        noSchedule = view.findViewById(R.id.noSchedule);
        musicList = view.findViewById(R.id.musicList);
        musicList.setNestedScrollingEnabled(false);
        noSchedule.setText(ApplicationService.languageManager.getValue("no_music_data"));
        currentPositionSong = -1;
        currentPositionPlaylist = -1;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        musicList.setLayoutManager(linearLayoutManager);

        noSchedule.setTypeface(FontManager.textRegularFont);

        musicList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // isSongSelected, set by the last load call, selects which cached list and
                        // adapter the tapped position indexes.
                        if (!isSongSelected) {
                            Log.e("ScheduleMusicView", "Click Playlist");
                            if (currentPositionPlaylist >= 0) {
                                playlistItems.get(currentPositionPlaylist).setSelected(false);
                            }
                            playlistItems.get(position).setSelected(true);
                            currentPositionPlaylist = position;
                            schedulePlaylistAdapter.notifyDataSetChanged();
                            musicName = playlistItems.get(position).getPlaylistName();
                            // For a playlist the folder and the song name are both the playlist
                            // name, and positionSong is always 0.
                            fodel = musicName;
                            type = "PlayList";
                            ContextFragment.songName = musicName;
                            contextItem.getSongSelected().setFodel(playlistItems.get(position).getPlaylistName());
                            contextItem.getSongSelected().setSong(playlistItems.get(position).getPlaylistName());
                            contextItem.getSongSelected().setType("PlayList");
                            contextItem.getSongSelected().setPositionSong(0);
                        } else {
                            Log.e("ScheduleMusicView", "Click Song");
                            // Tapping the row that is already selected does nothing, so repeated
                            // taps leave contextItem unchanged; the old row is cleared without a
                            // -1 check, using the position loadSong set.
                            if (currentPositionSong != position) {
                                SongItem songItem = songItems.get(position);
                                songItem.setSelected(true);
                                songItems.get(currentPositionSong).setSelected(false);
                                scheduleSongAdapter.notifyDataSetChanged();
                                currentPositionSong = position;
                                musicName = songItem.getFolderName() + "/" + songItem.getSongName();
                                song = songItem.getSongName();
                                fodel = songItem.getFolderName();
                                type = "Song";
                                // The static ContextFragment.songName gets the combined
                                // folder/song string, while contextItem stores folder, song and
                                // position separately.
                                ContextFragment.songName = musicName;
                                contextItem.getSongSelected().setFodel(songItem.getFolderName());
                                contextItem.getSongSelected().setSong(songItem.getSongName());
                                contextItem.getSongSelected().setType("Song");
                                contextItem.getSongSelected().setPositionSong(position);
                            }
                        }
                    }
                }
        ));
    }

    /**
     * Returns the song whose folder and name match musicName, else the first song whose name
     * equals getSong(), or -1.
     */
    private int getIndexSongMusic() {
        int first = -1;
        for (int i = 0; i < songItems.size(); i++) {
            SongItem songItem = songItems.get(i);
            if (songItem.getSongName().equals(getSong())) {
                if ((songItem.getFolderName() + "/" + songItem.getSongName()).equals(musicName)) return i;
                // Only the first name-only match is kept, and a later exact folder match still
                // returns its own index.
                if (first < 0) first = i;
            }
        }
        return first;
    }

    /**
     * Returns the first playlist whose name equals getSong(), or -1; loadPlaylist then falls back
     * to row 0.
     */
    private int getIndexPlaylistMusic() {
        for (int i = 0; i < playlistItems.size(); i++) {
            PlaylistItem playlistItem = playlistItems.get(i);
            if (playlistItem.getPlaylistName().equals(getSong())) return i;
        }
        return -1;
    }
}
