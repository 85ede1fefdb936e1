/*
 * Binds song entries to the same schedule_song_item rows used for playlists, showing a title, an
 * optional artist line, a divider and a selection icon. The ViewHolder resolves views and fonts
 * once per inflated row. onBindViewHolder then resets every per-row visibility, so recycled rows
 * never carry state from an earlier song.
 */
package com.braverex.musicv2.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.song.SongItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ScheduleSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<SongItem> songItems;

    public ScheduleSongAdapter(Context context, ArrayList<SongItem> songItems) {
        this.context = context;
        this.songItems = songItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.schedule_song_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        SongItem songItem = songItems.get(position);

        // replace removes every ".mp3" occurrence, so "Intro.mp3" shows as "Intro"; the match is
        // case-sensitive, so "Intro.MP3" is left as is.
        viewHolder.musicName.setText(songItem.getSongName().replace(".mp3", ""));
        viewHolder.musicDetail.setText(songItem.getArtistName());

        // The artist name must be non-null, since equals is called on it; an empty name hides the
        // detail line so the title stands alone.
        if (songItem.getArtistName().equals("")) {
            viewHolder.musicDetail.setVisibility(View.GONE);
        } else {
            viewHolder.musicDetail.setVisibility(View.VISIBLE);
        }

        // With 5 songs, only position 4 drops its divider.
        if (position == songItems.size() - 1) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        // The selected flag drives both the icon and the title's selected state, and the else
        // branch clears both for recycled rows.
        if (songItem.isSelected()) {
            viewHolder.enableSwitch.setVisibility(View.VISIBLE);
            viewHolder.musicName.setSelected(true);
        } else {
            viewHolder.enableSwitch.setVisibility(View.GONE);
            viewHolder.musicName.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return songItems.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView musicName;
        private TextView musicDetail;
        private ImageView enableSwitch;
        private ImageView line;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            musicName = itemView.findViewById(R.id.musicName);
            musicDetail = itemView.findViewById(R.id.musicDetail);
            enableSwitch = itemView.findViewById(R.id.enableSwitch);
            line = itemView.findViewById(R.id.line);

            musicName.setTypeface(FontManager.textRegularFont);
            musicDetail.setTypeface(FontManager.textRegularFont);
        }
    }
}
