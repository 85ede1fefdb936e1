/*
 * Shows media items in a RecyclerView as one header row at position 0 followed by one row per
 * item, so adapter position p maps to list index p - 1. getItemViewType uses isPositionHeader to
 * give the header layout to position 0 and the item layout to every other position, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder leaves the header untouched
 * and, for item rows, highlights the row and runs the VU meter only while both the item and the
 * shared media service report playing. The list is kept by reference, so the caller changes its
 * contents and then notifies the adapter.
 */
package com.braverex.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.media.MediaItem;
import com.smarthome.main.R;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.util.ArrayList;

public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<MediaItem> mediaItems;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;

    public MusicAdapter(Context context, ArrayList<MediaItem> mediaItems) {
        this.context = context;
        this.mediaItems = mediaItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View view;
        // This local shadows the field: inflation uses the parent's context, while the field
        // context is used only for colour lookups in onBindViewHolder.
        Context context = viewGroup.getContext();
        switch (type) {
            case TYPE_ITEM:
                view = LayoutInflater.from(context).inflate(R.layout.music_item, viewGroup, false);
                return new ViewHolder(view);
            case TYPE_HEADER:
                view = LayoutInflater.from(context).inflate(R.layout.recycler_header, viewGroup, false);
                return new MusicAdapter.RecyclerHeaderViewHolder(view);
            default:
                // Only the two types returned by getItemViewType can reach here, so any other
                // value means the adapter and its view types have fallen out of step.
                throw new RuntimeException("There is no type that matches the type " + type + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        int position = pos;
        if (isPositionHeader(position)) {
            return;
        }
        // Subtracting one skips the header, so position 1 reads index 0 and the last position
        // reads index size - 1.
        MediaItem item = mediaItems.get(position - 1);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.nameSong.setText(item.getNameText());
        // The item flag alone is not enough: playback must also be active in the shared media
        // service, so a paused track is drawn as a normal white row.
        if (item.isPlaying() && ApplicationService.mediaService.isPlaying()) {
            viewHolder.musicIcon.setVisibility(View.VISIBLE);
            viewHolder.musicIcon.resume(true);
            viewHolder.nameSong.setTextColor(context.getResources().getColor(R.color.yellow));
        } else {
            viewHolder.nameSong.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.musicIcon.setVisibility(View.GONE);
            viewHolder.musicIcon.stop(true);
        }

        // Position 1 is the first item, directly under the header, so its separator line is
        // hidden; every later row shows one.
        if (position == 1) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The header is always counted, so a null or empty list still yields a count of 1 and
        // shows only the header.
        return getBasicItemCount() + 1; // header
    }

    /**
     * Return the view type of the item at position for the purposes of view recycling.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    private int getBasicItemCount() {
        // A null list counts as empty instead of throwing.
        return mediaItems == null ? 0 : mediaItems.size();
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder {

        RecyclerHeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameSong;
        private VuMeterView musicIcon;
        private ImageView line;

        public ViewHolder(@NonNull View view) {
            super(view);
            nameSong = view.findViewById(R.id.nameSong);
            musicIcon = view.findViewById(R.id.musicIcon);
            line = view.findViewById(R.id.line);

            nameSong.setTypeface(FontManager.textRegularFont);
            // The holder is also stored as the view's tag so the view can reach it again.
            view.setTag(this);
        }
    }
}
