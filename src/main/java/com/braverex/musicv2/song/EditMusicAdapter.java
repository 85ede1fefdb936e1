/*
 * Shows each playlist entry as one row with its name, a check image that is visible only while the
 * entry is selected, and a divider that is hidden on the last row. The adapter keeps the caller's
 * list by reference, so the caller changes entries in place and then calls notifyDataSetChanged to
 * redraw. Rows are built from the edit_music_item layout.
 */
package com.braverex.musicv2.song;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.playlist.PlaylistItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class EditMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The owner's list, not a copy. Selection flags changed by the owner are read here on the next
     * bind.
     */
    private ArrayList<PlaylistItem> playlistItems;

    public EditMusicAdapter(Context context, ArrayList<PlaylistItem> playlistItems) {
        this.context = context;
        this.playlistItems = playlistItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.edit_music_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        PlaylistItem playlistItem = playlistItems.get(position);
        viewHolder.playlistName.setText(playlistItem.getPlaylistName());
        // Both branches are needed because row views are recycled. A view that was last bound to
        // the final row would otherwise keep its divider hidden when reused for another row.
        if (position == playlistItems.size() - 1) viewHolder.line.setVisibility(View.GONE);
        else viewHolder.line.setVisibility(View.VISIBLE);
        // The check image is reset on every bind for the same reason. Without the else branch, a
        // recycled selected row would still show the check.
        if (playlistItem.isSelected()) viewHolder.enableSwitch.setVisibility(View.VISIBLE);
        else viewHolder.enableSwitch.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return playlistItems.size();
    }

    /**
     * Looks up the three child views once per inflated row, so binding only sets text and
     * visibility.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView playlistName;
        private ImageView enableSwitch;
        private ImageView line;

        public ViewHolder(View itemView) {
            super(itemView);
            playlistName = (TextView) itemView.findViewById(R.id.playlistName);
            enableSwitch = (ImageView) itemView.findViewById(R.id.enableSwitch);
            line = (ImageView) itemView.findViewById(R.id.line);
            // The font is set once when the row is created, not on each bind.
            playlistName.setTypeface(FontManager.textRegularFont);
        }
    }
}
