/*
 * Feeds a swipeable RecyclerView with a header row at adapter position 0, followed by one row per
 * song, so each song's list index is its adapter position minus one. Each song row shows the song
 * name, artist, duration and a circular cover image. Tapping the row or its "more" action posts a
 * message carrying the song index to the shared application handler. The delete action instead
 * opens a confirmation activity with the song and folder names. The selected song is shown in
 * yellow with an animated meter in place of its duration. The inherited item manager tracks which
 * rows are swiped open, keyed by song index.
 */
package com.braverex.musicv2.song;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.dialog.ConfirmDialog;
import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.braverex.sync.interfaces.ApplicationService;
import com.bumptech.glide.Glide;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.smarthome.main.R;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.util.ArrayList;

public class SongItemAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; 2 marks the
     * header and 1 a song row.
     */
    private final static int TYPE_HEADER = 2;
    private final static int TYPE_ITEM = 1;
    /**
     * Stored as passed in, not copied. A null list is allowed and leaves only the header row (see
     * getBasicItemCount).
     */
    private ArrayList<SongItem> songItems;
    /**
     * Used for Glide, colour lookups and starting the confirm activity, while onCreateViewHolder
     * inflates with the parent's context instead.
     */
    private Context context;

    public SongItemAdapter(Context context, ArrayList<SongItem> songItems) {
        this.context = context;
        this.songItems = songItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        View view = null;
        // Any view type other than the two codes throws, so a mismatch with getItemViewType fails
        // at once rather than binding a null holder.
        switch (viewType) {
            case TYPE_ITEM:
                view = LayoutInflater.from(context).inflate(R.layout.song_item, parent, false);
                return new SongViewHolder(view);
            case TYPE_HEADER:
                view = LayoutInflater.from(context).inflate(R.layout.recycler_header, parent, false);
                return new RecyclerHeaderViewHolder(view);
            default:
                throw new RuntimeException("There is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The header holder is left exactly as inflated; nothing is bound for position 0.
        if (!isPositionHeader(position)) {
            // Position 0 is the header, so list items are offset by one
            final int p = position - 1;
            // p runs from 0 to size-1 because getItemCount adds one for the header; with 3 songs,
            // positions are 0..3 and position 3 maps to p = 2.
            final SongItem songItem = songItems.get(p);
            SongViewHolder songHolder = (SongViewHolder) holder;
            songHolder.songName.setText(songItem.getSongNameText());
            songHolder.artistName.setText(songItem.getArtistName());
            songHolder.totalTime.setText(songItem.getTotalTime());
            Glide.with(context)
                    .load(songItem.getImageUrl())
                    .placeholder(R.drawable.song_icon)
                    .bitmapTransform(new CircleTransform(context))
                    .into(songHolder.songIcon);

            // The listener captures the bind-time position, so obj is the boxed Integer position -
            // 1, the same index as p.
            songHolder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    android.os.Message actionLeftSoftKeyMessage = new android.os.Message();
                    actionLeftSoftKeyMessage.what = Constant.SHOW_MORE_SONG;
                    actionLeftSoftKeyMessage.obj = position - 1;
                    ApplicationService.appHandler.sendMessage(actionLeftSoftKeyMessage);
                }
            });
            songHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the stored context
                    // is not an Activity, which Android otherwise rejects.
                    Intent i = new Intent(context, ConfirmDialog.class);
                    i.putExtra("MESSAGE_POPUP", Constant.DELETE_SONG);
                    i.putExtra("SONG_NAME",songItem.getSongName());
                    i.putExtra("PLAYLIST_NAME",songItem.getFolderName());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            });
            songHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any open swipe row is collapsed before the play message is posted.
                    mItemManger.closeAllItems();
                    android.os.Message enterMessage = new Message();
                    enterMessage.what = Constant.PLAY_SONG_CODE;
                    enterMessage.obj = position - 1;
                    ApplicationService.appHandler.sendMessage(enterMessage);
                }
            });

            // Both branches set colour, duration visibility and meter state because holders are
            // recycled; a holder reused from the selected row would otherwise keep yellow text and
            // a running meter.
            if (songItem.isSelected()){
                songHolder.songName.setTextColor(context.getResources().getColor(R.color.yellow));
                songHolder.totalTime.setVisibility(View.GONE);
                songHolder.equalizerView.setVisibility(View.VISIBLE);
                songHolder.equalizerView.resume(true);
            } else {
                songHolder.totalTime.setVisibility(View.VISIBLE);
                songHolder.equalizerView.setVisibility(View.GONE);
                songHolder.equalizerView.stop(true);
                songHolder.songName.setTextColor(context.getResources().getColor(R.color.white));
            }
            // The swipe manager tracks open or closed state under the song index p, not the
            // adapter position.
            mItemManger.bindView(holder.itemView, p);

            // Position 1 is the first song, directly below the header, so its divider line is
            // hidden; every later row shows one.
            if (position == 1){
                songHolder.line.setVisibility(View.GONE);
            } else {
                songHolder.line.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Collapses every currently open swipe row via the inherited item manager.
     */
    public void closeSwipeLayout(){
        mItemManger.closeAllItems();
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header, so an empty or null list still yields a count of 1 with just
        // the header.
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

    /**
     * Only position 0 is the header; every other position is a song row.
     */
    private boolean isPositionHeader(int position){
        return position == 0;
    }

    /**
     * Holder for the header row; it keeps no view references.
     */
    public class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder{
        public RecyclerHeaderViewHolder(View itemView){
            super(itemView);
        }
    }

    /**
     * Every row uses the same swipe layout id, regardless of position.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipeLayout;
    }

    /**
     * Looks up the row's views once per inflation and applies text size, typeface and the
     * localized "more" and "delete" labels here, so binding only sets per-song content.
     */
    private class SongViewHolder extends RecyclerView.ViewHolder {
        private TextView songName, artistName, totalTime, more, delete;
        private ImageView songIcon, line;
        private VuMeterView equalizerView;
        private LinearLayout contentLayout;
        SongViewHolder(View itemView) {
            super(itemView);
            songName = itemView.findViewById(R.id.songName);
            artistName = itemView.findViewById(R.id.artistName);
            totalTime = itemView.findViewById(R.id.totalTime);
            songIcon = itemView.findViewById(R.id.songIcon);
            line = itemView.findViewById(R.id.line);
            equalizerView = itemView.findViewById(R.id.equalizerView);
            more = (TextView) itemView.findViewById(R.id.more);
            delete = (TextView) itemView.findViewById(R.id.delete);
            contentLayout = (LinearLayout)itemView.findViewById(R.id.contentLayout);
            songName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
            totalTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
            songName.setTypeface(FontManager.textRegularFont);
            artistName.setTypeface(FontManager.textRegularFont);
            more.setTypeface(FontManager.textRegularFont);
            delete.setTypeface(FontManager.textRegularFont);
            more.setText(ApplicationService.languageManager.getValue("more"));
            delete.setText(ApplicationService.languageManager.getValue("delete"));
        }
    }
}
