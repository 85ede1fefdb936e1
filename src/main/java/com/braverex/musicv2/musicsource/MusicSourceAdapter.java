/*
 * Adapter for the horizontal list of music source servers. Each row shows the server name and an
 * asset icon picked from words in the name, with a separate icon for the selected server. Binding
 * a selected row copies it into ApplicationService.sourceServerItemSelected. A tap marks that
 * server as the only selected one, vibrates, sends message 558 to the current
 * selectMusicSourceHandler, and requests that server's folders and songs.
 */
package com.braverex.musicv2.musicsource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MusicSourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ServerItem> serverItems;
    public MusicSourceAdapter(Context context, ArrayList<ServerItem> serverItems) {
        this.context = context;
        this.serverItems = serverItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.music_source_item, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ServerItem serverItem = serverItems.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        // Text size is applied on every bind from the shared ApplicationService.TEXT_SIZE value.
        viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
        viewHolder.name.setText(serverItem.getServerName());

        // try-with-resources closes the asset stream even when decoding fails. If the asset is
        // missing, the stack trace is printed and the icon is left unchanged.
        try (InputStream stream = context.getAssets().open(getImageName(serverItem))) {
            Drawable drawable = Drawable.createFromStream(stream, null);
            viewHolder.icon.setImageDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The global selection is only written here while binding. After a tap it changes once the
        // rows are rebound, which MusicSourceFragment triggers with notifyDataSetChanged on
        // message 558.
        if (serverItem.isSelected()) {
            ApplicationService.sourceServerItemSelected = serverItem;
        }

        viewHolder.mainLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every other server's flag first, so at most one server is selected.
                setIsSelected(serverItem);

                ApplicationService.vibrateSoundService.vibrate();

                // tell the source view that the selected source changed
                ApplicationService.selectMusicSourceHandler.sendEmptyMessage(558);

                // The requests use the tapped item directly, because sourceServerItemSelected
                // still holds the previous server until the rows are rebound.
                RequestManager.getRequestManager()
                        .getFolderMusicSource(serverItem.getServerIp(), serverItem.getPort());
                RequestManager.getRequestManager()
                        .getAllSongMusicSource(serverItem.getServerIp(), serverItem.getPort());
            }
        });
    }

    @Override
    public int getItemCount() {
        return serverItems.size();
    }

    /**
     * Lowercases the name and checks fixed words in a fixed order. The first match wins, and
     * selected servers get the "_tap" variant of the same file. For example, an unselected "Phòng
     * khách" gives ui/rooms/living.png, and the selected one gives living_tap.png. A name matching
     * none of the words gives default.png or default_tap.png.
     */
    private String getImageName(ServerItem serverItem) {
        String name = serverItem.getServerName();

        if (!serverItem.isSelected()) {
            if (name.toLowerCase().contains("khách")) {
                return "ui/rooms/living.png";
            } else if (name.toLowerCase().contains("họp")) {
                return "ui/rooms/meeting.png";
            } else if (name.toLowerCase().contains("ăn")) {
                return "ui/rooms/eating.png";
            } else if (name.toLowerCase().contains("ngủ")) {
                return "ui/rooms/sleeping.png";
            } else if (name.toLowerCase().contains("đọc")) {
                return "ui/rooms/reading.png";
            } else if (name.toLowerCase().contains("bếp")) {
                return "ui/rooms/cooking.png";
            } else if (name.toLowerCase().contains("gara")) {
                return "ui/rooms/gara.png";
            } else {
                return "ui/rooms/default.png";
            }
        } else {
            if (name.toLowerCase().contains("khách")) {
                return "ui/rooms/living_tap.png";
            } else if (name.toLowerCase().contains("họp")) {
                return "ui/rooms/meeting_tap.png";
            } else if (name.toLowerCase().contains("ăn")) {
                return "ui/rooms/eating_tap.png";
            } else if (name.toLowerCase().contains("ngủ")) {
                return "ui/rooms/sleeping_tap.png";
            } else if (name.toLowerCase().contains("đọc")) {
                return "ui/rooms/reading_tap.png";
            } else if (name.toLowerCase().contains("bếp")) {
                return "ui/rooms/cooking_tap.png";
            } else if (name.toLowerCase().contains("gara")) {
                return "ui/rooms/gara_tap.png";
            } else {
                return "ui/rooms/default_tap.png";
            }
        }
    }

    /**
     * Clears the flag on every item and then sets it on the chosen one. The target is expected to
     * be in serverItems for the single-selection rule to hold.
     */
    private void setIsSelected(ServerItem serverItemToSelect) {
        for (ServerItem serverItem : serverItems) {
            serverItem.setSelected(false);
        }

        serverItemToSelect.setSelected(true);
    }

    /**
     * Caches the row views once per inflated row and sets the light font there, so binding only
     * sets text, icon and the click listener.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private LinearLayout mainLayoutItem;

        public ViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.icon);
            name = (TextView) v.findViewById(R.id.name);
            mainLayoutItem = (LinearLayout) v.findViewById(R.id.mainLayoutItem);

            name.setTypeface(FontManager.textLightFont);
        }
    }
}
