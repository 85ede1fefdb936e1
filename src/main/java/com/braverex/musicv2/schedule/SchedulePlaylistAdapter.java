/*
 * Feeds a RecyclerView with one row per playlist for choosing a schedule's music, reusing the
 * schedule_song_item layout. onCreateViewHolder inflates a row, and its ViewHolder looks up the
 * views and sets fonts once per row. onBindViewHolder then fills a row from the list entry at that
 * position. The adapter keeps the list it was given and reads it on every bind, so the caller must
 * notify it after changing that list.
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
import com.braverex.musicv2.playlist.PlaylistItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Locale;

public class SchedulePlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Stored by reference in the constructor, not copied; getItemCount and onBindViewHolder both
     * read it directly.
     */
    private ArrayList<PlaylistItem> playlistItems;

    public SchedulePlaylistAdapter(Context context, ArrayList<PlaylistItem> playlistItems) {
        this.context = context;
        this.playlistItems = playlistItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.schedule_song_item, parent, false);
        return new SchedulePlaylistAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SchedulePlaylistAdapter.ViewHolder viewHolder = (SchedulePlaylistAdapter.ViewHolder) holder;

        PlaylistItem playlistItem = playlistItems.get(position);
        viewHolder.musicName.setText(playlistItem.getPlaylistName());

        // Locale.US keeps the count in ASCII digits whatever the device locale; for 12 songs and a
        // label value of "Songs" the text becomes "12 songs".
        String songCount = String.format(Locale.US, "%d %s", playlistItem.getSongNumber(),
                ApplicationService.languageManager.getValue("music_schedule_song").toLowerCase());

        viewHolder.musicDetail.setText(songCount);

        // Both branches set visibility because rows are recycled; a row once used for a selected
        // playlist would otherwise keep its icon.
        if (playlistItem.isSelected()) {
            viewHolder.enableSwitch.setVisibility(View.VISIBLE);
        } else {
            viewHolder.enableSwitch.setVisibility(View.GONE);
        }

        // Only the last row hides its divider; with 3 playlists, position 2 has no line.
        if (position == playlistItems.size() - 1) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return playlistItems.size();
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
