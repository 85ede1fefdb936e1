/*
 * Builds a picker for the music a schedule plays, letting the user choose one song or one
 * playlist. The class is a View only in type: it inflates its own layout, and callers put
 * getView() on screen. loadSong and loadPlaylist fill the shared RecyclerView with one adapter or
 * the other, mark a selected row and store the choice in musicName. isSongSelected tells the click
 * listener which list to update. Songs are stored as "folder/name" and playlists by name alone,
 * which is how isSong and getSong tell them apart.
 */
package com.braverex.musicv2.schedule;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.context.RecyclerItemClickListener;
import com.braverex.glui.FontManager;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.playlist.PlaylistItem;
import com.braverex.musicv2.playlist.PlaylistManager;
import com.braverex.musicv2.song.SongItem;
import com.braverex.musicv2.song.SongManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ScheduleMusicView extends View {
    private String musicName;
    private View view;
    private TextView noteTextView;
    private TextView noSchedule;
    private RecyclerView musicList;
    private ScheduleSongAdapter scheduleSongAdapter;
    private SchedulePlaylistAdapter schedulePlaylistAdapter;
    private ArrayList<SongItem> songItems;
    private ArrayList<PlaylistItem> playlistItems;
    private int currentPositionSong;
    private int currentPositionPlaylist;
    private boolean isSongSelected = true;

    public ScheduleMusicView(Context context) {
        super(context);
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.schedule_music_view, null);

        // Issues song and folder requests through RequestManager when the view is built; the load
        // methods later read SongManager and PlaylistManager.
        RequestManager.getRequestManager().getAllSong(0, 0);
        RequestManager.getRequestManager().getFolder();

        init();
    }

    public View getView() {
        return view;
    }

    /**
     * Copies the song list from SongManager only on the first call, so later calls reuse that
     * snapshot. Selection starts over each time: every row is cleared, then the row whose name
     * matches getSong() is chosen, or row 0 if none matches.
     */
    public void loadSong(){
        isSongSelected = true;
        if(songItems == null){
            songItems = new ArrayList<>();
            songItems.addAll(SongManager.getSongManager().getSongItems());
        }

        if(songItems.size() > 0){
            noteTextView.setVisibility(View.VISIBLE);
            noteTextView.setText(ApplicationService.languageManager.getValue("select_a_song"));
            noSchedule.setVisibility(View.GONE);
            for(SongItem songItem : songItems){
                songItem.setSelected(false);
            }

            // currentPositionSong is -1 until the first selection, so this guard keeps get from
            // being called with -1.
            if(currentPositionSong >= 0) {
                songItems.get(currentPositionSong).setSelected(false);
            }

            // Example: musicName "Pop/a.mp3" gives getSong() "a.mp3", so the first song named
            // "a.mp3" is selected, and musicName becomes its folder, "/" and its name.
            currentPositionSong = getIndexSongMusic();
            if(currentPositionSong < 0){
                currentPositionSong = 0;
            }

            SongItem songItem = songItems.get(currentPositionSong);
            songItem.setSelected(true);
            musicName = songItem.getFolderName() + "/" + songItem.getSongName();

            scheduleSongAdapter = new ScheduleSongAdapter(getContext(), songItems);
            musicList.setAdapter(scheduleSongAdapter);
            musicList.scrollToPosition(currentPositionSong);
        }else{
            noteTextView.setVisibility(View.GONE);
            noSchedule.setVisibility(View.VISIBLE);
            scheduleSongAdapter = new ScheduleSongAdapter(getContext(), songItems);
            musicList.setAdapter(scheduleSongAdapter);
        }
    }

    /**
     * Mirrors loadSong for playlists. Matching uses getSong(), which returns musicName unchanged
     * when it has no ".mp3", so a stored name "Morning" selects the playlist named "Morning".
     */
    public void loadPlaylist(){
        isSongSelected = false;
        if(playlistItems == null){
            playlistItems = new ArrayList<>();
            playlistItems.addAll(PlaylistManager.getPlaylistManager().getFolderItems());
        }

        if(playlistItems.size() > 0){
            noteTextView.setVisibility(View.VISIBLE);
            noteTextView.setText(ApplicationService.languageManager.getValue("select_a_playlist"));
            noSchedule.setVisibility(View.GONE);
            for(PlaylistItem playlistItem : playlistItems){
                playlistItem.setSelected(false);
            }

            if(currentPositionPlaylist >= 0) {
                playlistItems.get(currentPositionPlaylist).setSelected(false);
            }

            currentPositionPlaylist = getIndexPlaylistMusic();
            if(currentPositionPlaylist < 0){
                currentPositionPlaylist = 0;
            }

            playlistItems.get(currentPositionPlaylist).setSelected(true);
            musicName = playlistItems.get(currentPositionPlaylist).getPlaylistName();

            schedulePlaylistAdapter = new SchedulePlaylistAdapter(getContext(), playlistItems);
            musicList.setAdapter(schedulePlaylistAdapter);
            musicList.scrollToPosition(currentPositionPlaylist);
        }else{
            noteTextView.setVisibility(View.GONE);
            noSchedule.setVisibility(View.VISIBLE);
            schedulePlaylistAdapter = new SchedulePlaylistAdapter(getContext(), playlistItems);
            musicList.setAdapter(schedulePlaylistAdapter);
        }
    }

    public String getMusicName() {
        return musicName;
    }

    /**
     * A null name counts as a song, matching the initial isSongSelected value of true.
     */
    public boolean isSong(){
        if(musicName == null){
            return true;
        }

        if(musicName.contains(".mp3")){
            return true;
        }

        return false;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    /**
     * Returns the part after '/' only when musicName contains ".mp3" and splits into exactly two
     * parts: "Pop/a.mp3" gives "a.mp3", while "a/b/c.mp3" gives "". Without ".mp3", musicName
     * itself, possibly null, is returned.
     */
    public String getSong(){
        String song = "";
        if(musicName != null && musicName.contains(".mp3")){
            String[] songList = musicName.split("/");
            if (songList.length == 2) {
                song = songList[1];
            }

            return song;
        }else{
            return musicName;
        }
    }

    private void init() {
        noteTextView = view.findViewById(R.id.noteTextView);
        noSchedule = view.findViewById(R.id.noSchedule);
        musicList = view.findViewById(R.id.musicList);
        musicList.setNestedScrollingEnabled(false);
        noSchedule.setText(ApplicationService.languageManager.getValue("no_music_data"));

        // -1 means nothing is selected yet; both load methods rely on this to skip clearing a row
        // that does not exist.
        currentPositionSong = -1;
        currentPositionPlaylist = -1;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        musicList.setLayoutManager(layoutManager);

        noSchedule.setTypeface(FontManager.textRegularFont);

        // Row taps go to whichever list is showing. Tapping the already selected row does nothing,
        // so a choice can be changed but not removed. The old index must be valid, which holds
        // once the matching load method has run on a non-empty list.
        musicList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("ScheduleMusicView", "Click");
                if((songItems == null || songItems.size() == 0) && (playlistItems == null || playlistItems.size() == 0)){
                    return;
                }

                if(!isSongSelected){
                    if(currentPositionPlaylist != position){
                        PlaylistItem selectedPlaylistItem = playlistItems.get(position);
                        selectedPlaylistItem.setSelected(true);
                        PlaylistItem playlistItem = playlistItems.get(currentPositionPlaylist);
                        playlistItem.setSelected(false);

                        // A full refresh redraws both the newly selected row and the old one.
                        schedulePlaylistAdapter.notifyDataSetChanged();
                        currentPositionPlaylist = position;
                        musicName = playlistItems.get(position).getPlaylistName();
                    }

                    return;
                }

                if(currentPositionSong != position){
                    SongItem selectedSongItem = songItems.get(position);
                    selectedSongItem.setSelected(true);
                    SongItem songSelected = songItems.get(currentPositionSong);
                    songSelected.setSelected(false);

                    scheduleSongAdapter.notifyDataSetChanged();
                    currentPositionSong = position;
                    musicName = selectedSongItem.getFolderName() + "/" + selectedSongItem.getSongName();
                }
            }
        }));

    }

    /**
     * Returns the first index whose song name equals getSong(), or -1 when none does.
     */
    private int getIndexSongMusic() {
        for (int i = 0; i < songItems.size(); i++) {
            if (songItems.get(i).getSongName().equals(getSong())) {
                return i;
            }
        }

        return -1;
    }

    private int getIndexPlaylistMusic() {
        for (int i = 0; i < playlistItems.size(); i++) {
            if (playlistItems.get(i).getPlaylistName().equals(getSong())) {
                return i;
            }
        }

        return -1;
    }
}
