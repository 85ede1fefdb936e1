/*
 * Lists songs in a RecyclerView using the same row layout as the playlist list, and marks the song
 * that the context has selected. Each bind compares the row with the context's current selection,
 * so rebinding after the selection changes moves the mark.
 */
package com.braverex.context.musicselcted;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.song.SongItem;
import com.braverex.sync.interfaces.context.ContextItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class NewScheduleSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<SongItem> songItems;
    private ContextItem contextItem;


    public NewScheduleSongAdapter(Context context, ArrayList<SongItem> songItems , ContextItem contextItem) {
        this.context = context;
        this.songItems = songItems;
        this.contextItem = contextItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.schedule_song_item, parent, false);
        return new NewScheduleSongAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NewScheduleSongAdapter.ViewHolder viewHolder = (NewScheduleSongAdapter.ViewHolder) holder;

        SongItem songItem =  songItems.get(position);

        // Every ".mp3" in the name is removed for display, e.g. "Rain.mp3" shows as "Rain".
        viewHolder.musicName.setText(songItem.getSongName().replace(".mp3", ""));
        viewHolder.musicDetail.setText(songItem.getArtistName());
        // An empty artist hides the detail line; the artist name must not be null. Visibility is
        // set in both branches because a recycled holder keeps its last state.
        if (songItem.getArtistName().equals("")){
            viewHolder.musicDetail.setVisibility(View.GONE);
        }else {
            viewHolder.musicDetail.setVisibility(View.VISIBLE);
        }

        // Only the last row hides its divider.
        if (position == songItems.size()-1){
            viewHolder.line.setVisibility(View.GONE);
        }else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        // A row is marked only when both the folder and the full song name match, extension
        // included, e.g. the selection Pop/Rain.mp3 marks Rain.mp3 in folder Pop but not a file of
        // the same name in another folder.
        if (songItem.getFolderName().equals(contextItem.getSongSelected().getFodel())){
            if (songItem.getSongName().equals(contextItem.getSongSelected().getSong())){
                viewHolder.enableSwitch.setVisibility(View.VISIBLE);
            }else {
                viewHolder.enableSwitch.setVisibility(View.GONE);
            }
        }else {
            viewHolder.enableSwitch.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return songItems.size();
    }

    /**
     * Finds the row views once per holder and sets the regular font on both text views.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView musicName,musicDetail;
        private ImageView enableSwitch,line;
        private LinearLayout mainLayout;

        @SuppressLint("CutPasteId")
        public ViewHolder(View itemView) {
            super(itemView);

            musicName = itemView.findViewById(R.id.musicName);
            musicDetail = itemView.findViewById(R.id.musicDetail);
            enableSwitch = itemView.findViewById(R.id.enableSwitch);
            line = itemView.findViewById(R.id.line);
            mainLayout = itemView.findViewById(R.id.mainLayout);

            musicName.setTypeface(FontManager.textRegularFont);
            musicDetail.setTypeface(FontManager.textRegularFont);
        }
    }
}
