/*
 * Feeds a swipeable RecyclerView with a header at position 0 followed by one row per song, using
 * the same position-minus-one indexing as SongItemAdapter. Rows show name, artist and circular
 * cover, but the duration and the meter are hidden on every bind. The artist line is dropped when
 * the artist is empty. The song whose name equals MusicV2Main.songName is shown in yellow. Tapping
 * the row or "more" posts the song index to the shared application handler, and the add button
 * asks RequestManager to queue the song for the current room. No delete action is wired.
 */
package com.braverex.musicv2.song;

import android.content.Context;
import android.os.Message;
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
import com.braverex.musicv2.Constant;
import com.braverex.musicv2.main.MusicV2Main;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.bumptech.glide.Glide;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.smarthome.main.R;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.util.ArrayList;

public class SongItemV3Adapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes shared by getItemViewType and onCreateViewHolder; 2 is the header and 1 a
     * song row.
     */
    private final static int TYPE_HEADER = 2;
    private final static int TYPE_ITEM = 1;
    /**
     * Kept as given; null is treated as empty by getBasicItemCount, leaving only the header.
     */
    private ArrayList<SongItem> songItems;
    private Context context;

    public SongItemV3Adapter(Context context, ArrayList<SongItem> songItems) {
        this.context = context;
        this.songItems = songItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        View view = null;
        switch (viewType) {
            case TYPE_ITEM:
                view = LayoutInflater.from(context).inflate(R.layout.v3_song_item, parent, false);
                return new SongViewHolder(view);
            case TYPE_HEADER:
                view = LayoutInflater.from(context).inflate(R.layout.recycler_header, parent, false);
                return new RecyclerHeaderViewHolder(view);
            default:
                // Unmatched view types throw instead of returning a holder.
                throw new RuntimeException("There is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (!isPositionHeader(position)) {
            // Position 0 is the header, so list items are offset by one
            final int p = position - 1;
            // p is the song index; with 2 songs, adapter positions 1 and 2 map to p = 0 and p = 1.
            final SongItem songItem = songItems.get(p);
            SongViewHolder songHolder = (SongViewHolder) holder;
            songHolder.songName.setText(songItem.getSongNameText());
            songHolder.artistName.setText(songItem.getArtistName());
            songHolder.totalTime.setText(songItem.getTotalTime());
            // Duration and meter are hidden on every bind, so a recycled holder cannot show them.
            songHolder.totalTime.setVisibility(View.GONE);
            songHolder.equalizerView.setVisibility(View.GONE);
            // An empty artist hides the artist line, and the else branch restores it for holders
            // reused from such rows.
            if (songItem.getArtistName().equals("")) {
                songHolder.artistName.setVisibility(View.GONE);
            } else{
                songHolder.artistName.setVisibility(View.VISIBLE);
            }
            Glide.with(context)
                    .load(songItem.getImageUrl())
                    .placeholder(R.drawable.song_icon)
                    .bitmapTransform(new CircleTransform(context))
                    .into(songHolder.songIcon);

            songHolder.showMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    android.os.Message actionLeftSoftKeyMessage = new android.os.Message();
                    actionLeftSoftKeyMessage.what = Constant.SHOW_MORE_SONG;
                    // obj carries position - 1 as a boxed Integer, matching p.
                    actionLeftSoftKeyMessage.obj = position - 1;
                    ApplicationService.appHandler.sendMessage(actionLeftSoftKeyMessage);
                }
            });
            songHolder.addNowplayingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the song captured at bind time together with the current
                    // ApplicationService.roomItem.
                    RequestManager.getRequestManager().addSongToNowplayingList(ApplicationService.roomItem, songItem);
                }
            });

            songHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open swipe rows are collapsed before the play message is posted to the
                    // handler.
                    mItemManger.closeAllItems();
                    android.os.Message enterMessage = new Message();
                    enterMessage.what = Constant.PLAY_SONG_CODE;
                    enterMessage.obj = position - 1;
                    ApplicationService.appHandler.sendMessage(enterMessage);
                    Log.e("Position", "position: " + position);
                }
            });

            // The match uses getSongName rather than the displayed getSongNameText; both colours
            // are reset in each branch so recycled holders do not keep a stale highlight.
            if (songItem.getSongName().equals(MusicV2Main.songName)) {
                songHolder.songName.setTextColor(context.getResources().getColor(R.color.yellow));
                songHolder.artistName.setTextColor(context.getResources().getColor(R.color.yellow));
            } else {
                songHolder.artistName.setTextColor(context.getResources().getColor(R.color.text_color_hint));
                songHolder.songName.setTextColor(context.getResources().getColor(R.color.white));
            }
            // Swipe state is registered under song index p, not adapter position.
            mItemManger.bindView(holder.itemView, p);

            // Hides the divider for the first song, the one directly below the header.
            if (position == 1){
                songHolder.line.setVisibility(View.GONE);
            } else {
                songHolder.line.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Collapses every open swipe row through the inherited item manager.
     */
    public void closeSwipeLayout(){
        mItemManger.closeAllItems();
    }

    @Override
    public int getItemCount() {
        // The song count plus one header row; an empty or null list gives 1.
        return getBasicItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)){
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    private int getBasicItemCount(){
        return songItems == null ? 0 : songItems.size();
    }

    private boolean isPositionHeader(int position){
        return position == 0;
    }

    /**
     * Header holder with no view references of its own.
     */
    public class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder{
        public RecyclerHeaderViewHolder(View itemView){
            super(itemView);
        }
    }

    /**
     * All rows use the same swipe layout id, whatever their position.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipeLayout;
    }

    /**
     * Finds the row's views once per inflation and sets text size and typeface there, so binding
     * only applies per-song content and listeners.
     */
    private class SongViewHolder extends RecyclerView.ViewHolder {
        private TextView songName, artistName, totalTime;
        private ImageView songIcon, line;
        private VuMeterView equalizerView;
        private LinearLayout contentLayout, showMoreButton, addNowplayingButton;
        SongViewHolder(View itemView) {
            super(itemView);
            songName = itemView.findViewById(R.id.songName);
            artistName = itemView.findViewById(R.id.artistName);
            totalTime = itemView.findViewById(R.id.totalTime);
            songIcon = itemView.findViewById(R.id.songIcon);
            line = itemView.findViewById(R.id.line);
            equalizerView = itemView.findViewById(R.id.equalizerView);
            contentLayout = (LinearLayout)itemView.findViewById(R.id.contentLayout);
            showMoreButton = (LinearLayout)itemView.findViewById(R.id.showMoreButton);
            addNowplayingButton = (LinearLayout)itemView.findViewById(R.id.addNowplayingButton);
            songName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
            totalTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
            songName.setTypeface(FontManager.textRegularFont);
            artistName.setTypeface(FontManager.textRegularFont);
        }
    }
}
