/*
 * Lists media item names in a RecyclerView and marks the row whose name equals the active song, by
 * showing its indicator and setting the text selected. setActive only stores the name, so rows
 * change only when the caller then notifies the adapter.
 */
package com.braverex.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.media.MediaItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class SongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<MediaItem> mediaItems;
    /**
     * Name of the marked row; it is compared with equals, so it must not be null when rows bind.
     */
    private String activeSong;


    public SongsAdapter(ArrayList<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
        this.activeSong = "";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater)
                parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.music_device_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String song = mediaItems.get(position).getName();
        // Matching is by name, so rows with duplicate names are all marked together.
        boolean selected = activeSong.equals(song);

        ViewHolder viewHolder = (ViewHolder) holder;
        // INVISIBLE keeps the indicator's space, so the text position does not shift between rows.
        viewHolder.enableSwitch.setVisibility( selected ? View.VISIBLE : View.INVISIBLE);
        viewHolder.song.setText(song);
        viewHolder.song.setSelected(selected);
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    /**
     * Does not redraw; call notifyDataSetChanged afterwards.
     */
    public void setActive(String activeSong) {
        this.activeSong = activeSong;
    }

    /**
     * Returns whatever setActive last stored.
     */
    public String getSong() {
        return activeSong;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView song;
        private ImageView enableSwitch;

        public ViewHolder(View itemView) {
            super(itemView);
            song = itemView.findViewById(R.id.song);
            enableSwitch = itemView.findViewById(R.id.enableSwitch);

            song.setTypeface(FontManager.textRegularFont);
        }
    }
}
