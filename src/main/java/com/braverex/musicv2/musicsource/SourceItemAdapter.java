/*
 * Shows the discovered music source servers as a list and highlights the one whose name matches
 * the source name stored in MusicSourceV2Fragment. Tapping a row makes that server the current
 * source in several shared places: the static source name,
 * ApplicationService.sourceServerItemSelected and the selected flags in the list. The click then
 * notifies the waiting handlers, vibrates, and asks that server, by ip and port, for its folders
 * and for all its songs.
 */
package com.braverex.musicv2.musicsource;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

public class SourceItemAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied; each position from onBindViewHolder indexes straight into it,
     * since there is no header row.
     */
    private ArrayList <ServerItem> serverItems;

    public SourceItemAdapter(Context context, ArrayList<ServerItem> serverItems) {
        this.context = context;
        this.serverItems = serverItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.source_item, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ServerItem serverItem = serverItems.get(position);
        PlaylistViewHolder itemHolder = (PlaylistViewHolder) holder;
        itemHolder.sourceName.setText(serverItem.getServerName());
        // The highlight is chosen by comparing names, not by the selected flag that setIsSelected
        // sets; both branches set the colours because rows are recycled.
        if (serverItem.getServerName().equals(MusicSourceV2Fragment.sourceName)) {
            itemHolder.contentLayout.setBackgroundResource(R.color.blue);
            itemHolder.sourceName.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            itemHolder.contentLayout.setBackgroundResource(R.color.white);
            itemHolder.sourceName.setTextColor(context.getResources().getColor(R.color.black));
        }

        // Hides the divider under the last row only, for example index 3 when there are four
        // servers.
        if (position == serverItems.size() - 1)
            itemHolder.line.setVisibility(View.GONE);
        else 
            itemHolder.line.setVisibility(View.VISIBLE);

        itemHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler is called without a null check, unlike selectMusicSourceHandler
                // below, so it must already be set when a row is tapped.
                ApplicationService.musicSourceV2FragmentHandler.sendEmptyMessage(1);
                // The new name changes row colours only once rows are bound again, because
                // onBindViewHolder reads it at bind time.
                MusicSourceV2Fragment.sourceName = serverItem.getServerName();
                ApplicationService.sourceServerItemSelected = serverItem;
                if (ApplicationService.selectMusicSourceHandler != null)
                    ApplicationService.selectMusicSourceHandler.sendEmptyMessage(1);
                setIsSelected(serverItem);
                ApplicationService.vibrateSoundService.vibrate();
                // Both requests go to the same ip and port that were just stored as the selected
                // server.
                RequestManager.getRequestManager().getFolderMusicSource(serverItem.getServerIp(), serverItem.getPort());
                RequestManager.getRequestManager().getAllSongMusicSource(serverItem.getServerIp(), serverItem.getPort());
                Log.e("MusicSourceAdapter", "IP: " + serverItem.getServerIp() + "Port: " + serverItem.getPort());
            }
        });
    }

    /**
     * Clears the flag on every server before setting it on the chosen one, so exactly one item in
     * the list ends up flagged when the chosen item belongs to this list.
     */
    private void setIsSelected(ServerItem serverItem) {
        for (ServerItem item : serverItems) {
            item.setSelected(false);
        }
        serverItem.setSelected(true);
    }

    @Override
    public int getItemCount() {
        return serverItems.size();
    }

    private class PlaylistViewHolder extends RecyclerView.ViewHolder {
        private TextView sourceName;
        private RelativeLayout contentLayout;
        private ImageView line;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            sourceName = (TextView) itemView.findViewById(R.id.sourceName);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.contentLayout);
            line = (ImageView) itemView.findViewById(R.id.line);
            sourceName.setTypeface(FontManager.textRegularFont);
        }
    }
}
