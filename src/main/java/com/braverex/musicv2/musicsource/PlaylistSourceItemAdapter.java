/*
 * Binds playlist rows for the music-source panel, each showing a name, a localized song count and
 * a play icon. Tapping a row posts what 2 with the playlist name to
 * ApplicationService.musicSourceV2FragmentHandler, which MusicSourceV2Fragment handles by opening
 * that folder. Tapping the icon asks RequestManager to play the folder on
 * ApplicationService.sourceServerItemSelected.
 */
package com.braverex.musicv2.musicsource;

import android.content.Context;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.playlist.PlaylistItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Locale;

public class PlaylistSourceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<PlaylistItem> playlistItems;
    private Context context;

    public PlaylistSourceItemAdapter(Context context, ArrayList<PlaylistItem> playlistItems) {
        this.context = context;
        this.playlistItems = playlistItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.playlist_source_item, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PlaylistItem playlistItem = playlistItems.get(position);
        PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;

        // Locale.US keeps the digits ASCII whatever the device locale; with 12 songs and a
        // language value of "Songs", the text is "12 songs".
        String songNumber = String.format(Locale.US,"%d %s", playlistItem.getSongNumber(),
                ApplicationService.languageManager.getValue("music_schedule_song").toLowerCase());
        playlistViewHolder.playlistName.setText(playlistItem.getPlaylistName());
        playlistViewHolder.songNumber.setText(songNumber);
        // There is no play icon for zero or negative counts, so only a playlist with at least one
        // song can be started from here.
        if (playlistItem.getSongNumber() <= 0) {
            playlistViewHolder.playIcon.setVisibility(View.GONE);
        } else {
            playlistViewHolder.playIcon.setVisibility(View.VISIBLE);
        }

        // The divider is hidden only on the final row: with 5 items, position 4 gets GONE and
        // positions 0 to 3 get VISIBLE. Both branches set it because holders are reused.
        if (position == playlistItems.size() - 1) {
            playlistViewHolder.line.setVisibility(View.GONE);
        } else {
            playlistViewHolder.line.setVisibility(View.VISIBLE);
        }


        // Listeners are set on every bind, so a recycled holder acts on the playlist it now shows.
        playlistViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ask the source fragment to open this folder
                Message message = new Message();
                message.what = 2;
                message.obj = playlistItem.getPlaylistName();
                ApplicationService.musicSourceV2FragmentHandler.sendMessage(message);
            }
        });

        playlistViewHolder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server is read when the icon is tapped, so it follows whatever source server
                // is selected at that moment.
                RequestManager.getRequestManager().playFolder(
                        ApplicationService.sourceServerItemSelected.getServerIp(),
                        playlistItem.getPlaylistName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return playlistItems.size();
    }


    private class PlaylistViewHolder extends RecyclerView.ViewHolder {
        private TextView playlistName, songNumber;
        private ImageView line, playIcon;
        private RelativeLayout contentLayout;

        /**
         * Font and size are set once per holder, not per bind, since they do not depend on the
         * row.
         */
        PlaylistViewHolder(@NonNull View itemView) {
            super(itemView);

            playlistName = itemView.findViewById(R.id.playlistName);
            songNumber = itemView.findViewById(R.id.songNumber);
            line = itemView.findViewById(R.id.line);
            contentLayout = itemView.findViewById(R.id.contentLayout);
            playIcon = itemView.findViewById(R.id.playIcon);

            playlistName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
            playlistName.setTypeface(FontManager.textRegularFont);
            songNumber.setTypeface(FontManager.textRegularFont);
        }
    }

    private void setPlaylistSelected(PlaylistItem playlistItem) {
        // Compares by reference, so only the identical object is marked; every other item,
        // including an equal copy, is cleared.
        for (PlaylistItem item : playlistItems) {
            item.setSelected(false);
            if (item == playlistItem) {
                item.setSelected(true);
            }
        }
    }
}
