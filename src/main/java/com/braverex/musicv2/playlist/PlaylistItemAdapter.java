/*
 * Binds a list of PlaylistItems to swipeable rows. Each bind sets the name, the song-count text,
 * the play or equalizer state, the upload animation and the selection colour. It then attaches
 * click listeners that only post Messages carrying the row position to
 * ApplicationService.appHandler, or a code to uploadListHandler. The inherited mItemManger manages
 * swipe state: row taps close any open swipe rows first, and bindView registers each row with it.
 */
package com.braverex.musicv2.playlist;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.braverex.sync.interfaces.ApplicationService;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.smarthome.main.R;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.util.ArrayList;
import java.util.Locale;

public class PlaylistItemAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference, not copied, so changes the owner makes to this list show after the
     * adapter is notified.
     */
    private ArrayList<PlaylistItem> playlistItems;
    private Context context;

    public PlaylistItemAdapter(Context context, ArrayList<PlaylistItem> playlistItems) {
        this.context = context;
        this.playlistItems = playlistItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.playlist_item, parent, false);
        return new PlaylistViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PlaylistItem playlistItem = playlistItems.get(position);
        PlaylistViewHolder playlistHolder = ((PlaylistViewHolder) holder);

        String number;
        // Locale.US keeps the digits Western. For example, 12 songs with the label "Songs" gives
        // "12 songs".
        number = String.format(Locale.US, "%d %s", playlistItem.getSongNumber(), ApplicationService.languageManager.getValue("music_schedule_song").toLowerCase());

        // bind data
        playlistHolder.playlistName.setText(playlistItem.getPlaylistName());
        playlistHolder.songNumber.setText(number);
        // Reset before the branches because holders are reused; a row with no songs keeps the
        // meter hidden.
        playlistHolder.equalizerView.setVisibility(View.GONE);

        // A row with songs shows either the VU meter (playing, play icon hidden) or the play icon
        // (meter stopped). An empty playlist shows neither.
        if (playlistItem.getSongNumber() > 0) {
            if (playlistItem.isPlay()) {
                playlistHolder.playIcon.setVisibility(View.GONE);
                playlistHolder.equalizerView.setVisibility(View.VISIBLE);
                playlistHolder.equalizerView.resume(true);
            } else {
                playlistHolder.playIcon.setVisibility(View.VISIBLE);
                playlistHolder.equalizerView.setVisibility(View.GONE);
                playlistHolder.equalizerView.stop(true);
            }
        } else {
            playlistHolder.playIcon.setVisibility(View.GONE);
        }

        // Only the row whose name equals ApplicationService.FOLDER shows the upload icon. Its
        // drawable must be an AnimationDrawable for the cast and start to work.
        if (playlistItem.getPlaylistName().equals(ApplicationService.FOLDER)) {
            playlistHolder.uploadIcon.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) playlistHolder.uploadIcon.getDrawable();
            animationDrawable.start();
        } else {
            playlistHolder.uploadIcon.setVisibility(View.GONE);
        }

        if (playlistItem.isSelected()) {
            playlistHolder.playlistName.setSelected(true);
            // Selected rows are drawn yellow and others white. Both branches set a colour, so a
            // recycled row never keeps its previous one.
            playlistHolder.playlistName.setTextColor(context.getResources().getColor(R.color.yellow));
        } else {
            playlistHolder.playlistName.setSelected(false);
            playlistHolder.playlistName.setTextColor(context.getResources().getColor(R.color.white));
        }

        playlistHolder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemManger.closeAllItems();

                // Play folder
                Message playlistMessage = new Message();
                playlistMessage.what = Constant.PLAY_STOP_PLAYLIST_CODE;
                // position is captured when the row is bound and travels as an Integer in obj; the
                // handler looks up the row itself.
                playlistMessage.obj = position;
                ApplicationService.appHandler.sendMessage(playlistMessage);
            }
        });

        playlistHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemManger.closeAllItems();

                // Select folder to view its files
                Message playlistMessage = new Message();
                playlistMessage.what = Constant.CLICK_FOLDER;
                playlistMessage.obj = position;
                ApplicationService.appHandler.sendMessage(playlistMessage);
            }
        });

        playlistHolder.showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show playlist item options
                Message msgPlaylistItem = new Message();
                // Unlike the play and row taps, this does not close open swipe rows before
                // posting.
                msgPlaylistItem.what = Constant.SHOW_MORE_PLAYLIST;
                msgPlaylistItem.obj = position;
                ApplicationService.appHandler.sendMessage(msgPlaylistItem);
            }
        });

        playlistHolder.uploadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msgCancelUpload = new Message();
                // Code 5 goes to uploadListHandler and carries no row position.
                msgCancelUpload.what = 5;
                ApplicationService.uploadListHandler.sendMessage(msgCancelUpload);
            }
        });

        // Hands this row and position to the inherited swipe manager so that it tracks the row's
        // open or closed state.
        mItemManger.bindView(holder.itemView, position);
    }

    /**
     * Lets the owning screen collapse any row that was swiped open.
     */
    public void closeSwipeLayout() {
        mItemManger.closeAllItems();
    }

    @Override
    public int getItemCount() {
        return playlistItems.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id.
        return R.id.swipe;
    }

    /**
     * Finds the row views and applies the font and text size once per inflated view rather than on
     * every bind.
     */
    private class PlaylistViewHolder extends RecyclerView.ViewHolder {
        private TextView playlistName;
        private TextView songNumber;
        private ImageView playIcon;
        private ImageView uploadIcon;
        private ImageView line;
        private RelativeLayout contentLayout;
        private VuMeterView equalizerView;
        private LinearLayout showMoreButton;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            playlistName = itemView.findViewById(R.id.playlistName);
            songNumber = itemView.findViewById(R.id.songNumber);
            playIcon = itemView.findViewById(R.id.playIcon);
            uploadIcon = itemView.findViewById(R.id.uploadIcon);
            line = itemView.findViewById(R.id.line);
            contentLayout = itemView.findViewById(R.id.contentLayout);
            equalizerView = itemView.findViewById(R.id.equalizerView);
            showMoreButton = itemView.findViewById(R.id.showMoreButton);

            playlistName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
            playlistName.setTypeface(FontManager.textRegularFont);
            songNumber.setTypeface(FontManager.textRegularFont);
        }
    }
}
