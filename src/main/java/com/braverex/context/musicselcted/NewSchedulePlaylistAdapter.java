/*
 * Lists playlists in a RecyclerView, each row showing the playlist name, its song count and a mark
 * on the playlist the context has selected. Rows use the shared schedule_song_item layout, and
 * onBindViewHolder reads the context's current selection on every bind, so rebinding after the
 * selection changes moves the mark.
 */
package com.braverex.context.musicselcted;

import android.annotation.SuppressLint;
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
import com.braverex.sync.interfaces.context.ContextItem;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Locale;

public class NewSchedulePlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<PlaylistItem> playlistItems;
    private ContextItem contextItem;


    public NewSchedulePlaylistAdapter(Context context, ArrayList<PlaylistItem> playlistItems , ContextItem contextItem) {
        this.context = context;
        this.playlistItems = playlistItems;
        this.contextItem = contextItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.schedule_song_item, parent, false);
        return new NewSchedulePlaylistAdapter.ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        NewSchedulePlaylistAdapter.ViewHolder viewHolder = (NewSchedulePlaylistAdapter.ViewHolder) holder;

        PlaylistItem playlistItem = playlistItems.get(position);


        viewHolder.musicName.setText(playlistItem.getPlaylistName());
        // The detail joins the song count with the translated word for songs in lowercase, e.g. 12
        // and "Songs" give "12 songs"; Locale.US keeps the number in ASCII digits on any device
        // locale.
        String pattern = "%d %s";
        String detail = String.format(Locale.US, pattern, playlistItem.getSongNumber(), ApplicationService.languageManager.getValue("music_schedule_song").toLowerCase());
        viewHolder.musicDetail.setText(detail);

        // A row is marked only for a "PlayList" selection whose folder equals this playlist's
        // name; the selection's type must be set, since it is dereferenced without a check.
        if (contextItem.getSongSelected().getType().equals("PlayList")){
            if (contextItem.getSongSelected().getFodel().equals(playlistItem.getPlaylistName())){
                viewHolder.enableSwitch.setVisibility(View.VISIBLE);
            }else {
                viewHolder.enableSwitch.setVisibility(View.GONE);
            }
        }else {
            viewHolder.enableSwitch.setVisibility(View.GONE);
        }

        // Only the last row drops its divider; both branches set visibility because recycled
        // holders keep the value from their previous row.
        if (position == playlistItems.size()-1){
            viewHolder.line.setVisibility(View.GONE);
        }else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return playlistItems.size();
    }

    /**
     * Looks up the row's views once per holder and applies the regular font, so binding only sets
     * text and visibility.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView musicName,musicDetail;
        private ImageView enableSwitch,line;

        @SuppressLint("CutPasteId")
        public ViewHolder(View itemView) {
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
