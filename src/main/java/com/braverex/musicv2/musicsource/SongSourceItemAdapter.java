/*
 * Binds a list of songs from a music source into a swipeable RecyclerView that has one header row
 * at position 0, followed by one row per song, so adapter position p shows song p - 1.
 * getItemViewType picks the header or item type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills each song row and wires its two actions. One action adds the song to
 * the now-playing list of the current room on the selected source server; the other plays the song
 * by its index. The swipe manager inherited from RecyclerSwipeAdapter tracks open rows, and
 * tapping a row or calling closeSwipeLayout closes all of them.
 */
package com.braverex.musicv2.musicsource;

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
import com.braverex.musicv2.song.CircleTransform;
import com.braverex.musicv2.song.SongItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.bumptech.glide.Glide;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.smarthome.main.R;

import java.util.ArrayList;

public class SongSourceItemAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied, so changes made by the owner of the list show up after a
     * notify call; null is counted as an empty list by getBasicItemCount.
     */
    private ArrayList<SongItem> songItems;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_ITEM = 1;

    public SongSourceItemAdapter(Context context, ArrayList<SongItem> songItems) {
        this.context = context;
        this.songItems = songItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.song_music_source_item, parent, false);
            viewHolder = new SongViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(context).inflate(R.layout.song_header, parent, false);
            viewHolder = new RecyclerHeaderViewHolder(v);
        } else {
            throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row is bound as inflated, with no data; every other position is a song row,
        // shifted by one for the header.
        if (!isPositionHeader(position)) {
            SongViewHolder itemHolder = (SongViewHolder) holder;
            // Registers this row's swipe layout, found through getSwipeLayoutResourceId, with the
            // swipe manager so it can open and close the row by position.
            mItemManger.bindView(itemHolder.itemView, position);
            // Position 1 maps to index 0, so with three songs positions 1 to 3 read indexes 0 to
            // 2.
            final SongItem songItem = songItems.get(position - 1);
            itemHolder.songName.setText(songItem.getSongNameText());
            itemHolder.artistName.setText(songItem.getArtistName());
            // An empty artist hides the line instead of leaving a blank gap; the else branch
            // resets visibility because a recycled holder may still be GONE from an earlier song.
            if (songItem.getArtistName().equals("")) {
                itemHolder.artistName.setVisibility(View.GONE);
            } else {
                itemHolder.artistName.setVisibility(View.VISIBLE);
            }
            // Glide shows the song icon until the image at the url loads, then draws that image
            // cropped into a circle.
            Glide.with(context).
                    load(songItem.getImageUrl()).
                    placeholder(R.drawable.song_icon).
                    bitmapTransform(new CircleTransform(context)).
                    into(itemHolder.songIcon);

            itemHolder.addNowplayingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the current room and the selected source server when the button is
                    // clicked, not when the row is bound, so a later source change affects rows
                    // already on screen.
                    RequestManager.getRequestManager().addSongToNowplayingListFromSource(ApplicationService.roomItem, songItem, ApplicationService.sourceServerItemSelected.getServerIp());
                }
            });

            itemHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes any swiped-open row before starting playback.
                    mItemManger.closeAllItems();
                    // Sends the song's list index, position - 1, with its server ip and folder;
                    // position is the value captured when this row was bound.
                    RequestManager.getRequestManager().playSong(songItem.getIp(), songItem.getFolderName(), position - 1);
                    Log.e("Position", "position: " + position);
                }
            });
            // Hides the divider under the last song: with three songs the last adapter position is
            // 3, equal to the list size, because the header adds one.
            if (position == songItems.size())
                itemHolder.line.setVisibility(View.GONE);
            else
                itemHolder.line.setVisibility(View.VISIBLE);
        }
    }

    public void closeSwipeLayout() {
        mItemManger.closeAllItems();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty or null list still shows the header.
        return getBasicItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }

        return TYPE_ITEM;
    }

    private int getBasicItemCount() {
        return songItems == null ? 0 : songItems.size();
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipeLayout;
    }

    /**
     * Caches the song row views and applies the shared text size and regular typeface once per
     * inflated row, not on every bind.
     */
    private class SongViewHolder extends RecyclerView.ViewHolder {
        private TextView songName, artistName;
        private LinearLayout addNowplayingButton, contentLayout;
        private ImageView songIcon, line;

        SongViewHolder(View itemView) {
            super(itemView);
            songName = (TextView) itemView.findViewById(R.id.songName);
            artistName = (TextView) itemView.findViewById(R.id.artistName);
            songIcon = (ImageView) itemView.findViewById(R.id.songIcon);
            line = (ImageView) itemView.findViewById(R.id.line);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.contentLayout);
            addNowplayingButton = (LinearLayout) itemView.findViewById(R.id.addNowplayingButton);
            songName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
            Typeface textRegularFont = FontManager.textRegularFont;
            songName.setTypeface(textRegularFont);
            artistName.setTypeface(textRegularFont);
        }
    }

    private class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder {
        private RecyclerHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
