/*
 * Adapts the now-playing song list to a swipeable RecyclerView, with an empty header row at
 * adapter position 0, so each song sits one position past its index in songItems. Binding a row
 * sets its name, artist and 1-based number. The row matching the static songName and folderName of
 * NowPlayingListFragment is highlighted with yellow text and a running VU meter. Tapping a row
 * asks RequestManager to play that index, and the swipe-revealed delete button asks it to remove
 * the song. mItemManger from RecyclerSwipeAdapter closes any open rows before either request and
 * tracks swipe state by list index.
 */
package com.braverex.musicv2.nowplaying;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.song.NowplayingSongItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.smarthome.main.R;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.util.ArrayList;

public class NowplayingItemAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns TYPE_HEADER only for position 0 and TYPE_ITEM for every other
     * position.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;
    private Context context;
    private ArrayList<NowplayingSongItem> songItems;
    public NowplayingItemAdapter(Context context, ArrayList<NowplayingSongItem> songItems) {
        this.context = context;
        this.songItems = songItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view;
        if(viewType == TYPE_ITEM) {
            view = LayoutInflater.from(context).inflate(R.layout.nowplaying_item, parent, false);
            return new SongViewHolder(view);
        } else if(viewType == TYPE_HEADER) {
            view = LayoutInflater.from(context).inflate(R.layout.nowplaying_recycler_header, parent, false);
            return new RecyclerHeaderViewHolder(view);
        } else {
            // getItemViewType yields only the two types above, so this branch is reached only if
            // that mapping changes.
            throw new RuntimeException("There is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, final int pos) {
        if(isPositionHeader(pos)) {
            return;
        }
        // Converts the adapter position to a list index; for example, pos 3 is songItems[2], and
        // its number label shows 3.
        final int data = pos - 1;
        final NowplayingSongItem songItem = songItems.get(data);
        final SongViewHolder holder = (SongViewHolder) viewholder;
        holder.songName.setText(songItem.getSongNameText());
        holder.artistName.setText(songItem.getArtistName());
        holder.positionTextView.setText("" + pos);
        // The artist line collapses when the artist name is empty.
        if(songItem.getArtistName().equals("")) {
            holder.artistName.setVisibility(View.GONE);
        } else {
            holder.artistName.setVisibility(View.VISIBLE);
        }
        // Listeners are set again on every bind because holders are recycled; each one captures
        // this bind's songItem and pos.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemManger.closeAllItems();
                RequestManager.getRequestManager().removeSongFromNowplayingList(ApplicationService.roomItem, songItem);
            }
        });
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemManger.closeAllItems();
                // pos - 1 is the list index, sent together with the song's ip and the source
                // "nowplaying".
                RequestManager.getRequestManager().playSong(songItem.getIp(), "nowplaying", pos - 1);
            }
        });

        holder.showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.swipeLayout.open(true);
            }
        });
        Log.e("NowplayingListItem", "Change data");
        // A row is highlighted only when both its name and folder equal the statics in
        // NowPlayingListFragment. The highlighted row hides its number and runs the VU meter;
        // every other row stops the meter and restores the normal colours.
        if(songItem.getSongName().equals(NowPlayingListFragment.songName) && songItem.getFolderName().equals(NowPlayingListFragment.folderName)) {
            holder.songName.setTextColor(context.getResources().getColor(R.color.yellow));
            holder.artistName.setTextColor(context.getResources().getColor(R.color.yellow));
            holder.positionTextView.setVisibility(View.GONE);
            holder.equalizerView.setVisibility(View.VISIBLE);
            holder.songName.setSelected(true);
            holder.equalizerView.resume(true);
        } else {
            holder.positionTextView.setVisibility(View.VISIBLE);
            holder.equalizerView.setVisibility(View.GONE);
            holder.equalizerView.stop(true);
            holder.songName.setSelected(false);
            holder.artistName.setTextColor(context.getResources().getColor(R.color.text_color_hint));
            holder.songName.setTextColor(context.getResources().getColor(R.color.white));
        }
        // Swipe state is registered under the list index, not the adapter position.
        mItemManger.bindView(viewholder.itemView, data);
        // The last song's adapter position equals the list size because of the header offset. With
        // 5 songs, pos 5 is the last row, and its divider is hidden.
        if(pos == songItems.size()) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so a null or empty list still yields one item.
        return getBasicItemCount()  + 1; // header
    }

    @Override
    public int getItemViewType(int position) {
        if(isPositionHeader(position)) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    private int getBasicItemCount() {
        return songItems == null ? 0 : songItems.size();
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private class SongViewHolder extends RecyclerView.ViewHolder {

        private TextView songName;
        private TextView artistName;
        private LinearLayout showMoreButton;
        private ImageView line;
        private VuMeterView equalizerView;
        private TextView delete;
        private LinearLayout contentLayout;
        private TextView positionTextView;
        private SwipeLayout swipeLayout;

        SongViewHolder(View itemView) {
            super(itemView);
            songName = itemView.findViewById(R.id.songName);
            artistName = itemView.findViewById(R.id.artistName);
            showMoreButton = itemView.findViewById(R.id.showMoreButton);
            line = itemView.findViewById(R.id.line);
            equalizerView = itemView.findViewById(R.id.equalizerView);
            delete = itemView.findViewById(R.id.delete);
            contentLayout = itemView.findViewById(R.id.contentLayout);
            positionTextView = itemView.findViewById(R.id.positionTextView);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            // Text size, font and the localized delete label are applied once when the holder is
            // created, not on every bind.
            songName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
            Typeface font = FontManager.textRegularFont;
            songName.setTypeface(font);
            artistName.setTypeface(font);
            delete.setTypeface(font);
            delete.setText(ApplicationService.languageManager.getValue("delete"));
        }
    }

    public class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder {
        public RecyclerHeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, whatever its position.
        return R.id.swipeLayout;
    }

}
