/*
 * Shows each music server as a cell with its name and an icon from the app's assets, and makes a
 * tap choose that server as the context's music source. A tap stores the server in
 * ContextFragment.musicSourceSelected, copies its port and IP into the context's song selection,
 * then sends 1 to contextMusicHandler and 122 to contextFragmentHandler, skipping either handler
 * that is null. getImageName picks the icon from words in the server name.
 */
package com.braverex.context.musicselcted;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braverex.context.ContextFragment;
import com.braverex.glui.FontManager;
import com.braverex.musicv2.song.SongItem;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextItem;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PlayingZoneAdapterNew extends ArrayAdapter<ServerItem> {
    private Context context;
    private ArrayList<ServerItem> serverItems;
    private  ArrayList<SongItem> songItems;
    private ContextItem contextItem;

    public PlayingZoneAdapterNew(Context context, ArrayList<ServerItem> objects, ContextItem contextItem) {
        // Resource id 0 goes to the base class because getView inflates its own layout; the base
        // adapter holds the same list, so its count follows serverItems.
        super(context,0, objects);
        this.serverItems = objects;
        this.context = context;
        this.contextItem = contextItem;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ServerItem appItem = serverItems.get(position);
        // Each call inflates a new cell and ViewHolder for the position.
        View itemView = inflater.inflate(R.layout.playing_zone_item_new, null);

        ViewHolder viewHolder = new ViewHolder(itemView);
        viewHolder.name.setText(appItem.getServerName());
        Drawable d ;
        // try-with-resources closes the asset stream; if the asset cannot be opened, the stack
        // trace is printed and the icon keeps its layout default.
        try (InputStream is = context.getAssets().open(getImageName(appItem))) {
            d = Drawable.createFromStream(is, null);
            viewHolder.icon.setImageDrawable(d);
        } catch (IOException e) {
            e.printStackTrace();
        }
        viewHolder.mainLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The server and its address are recorded before the handlers are signalled, so
                // receivers read the new choice.
                ContextFragment.musicSourceSelected = appItem;

                contextItem.getSongSelected().setPort(appItem.getPort());
                contextItem.getSongSelected().setServerIP(appItem.getServerIp());

                if (ApplicationService.contextMusicHandler!= null){
                    ApplicationService.contextMusicHandler.sendEmptyMessage(1);
                }

                if (ApplicationService.contextFragmentHandler!= null){
                    ApplicationService.contextFragmentHandler.sendEmptyMessage(122);
                }
            }
        });
        return itemView;

    }
    /**
     * Holds one cell's views, sets the light font and ApplicationService.TEXT_SIZE in sp on the
     * name, and tags the cell with itself.
     */
    private class ViewHolder {

        private LinearLayout mainLayoutItem;
        private ImageView icon;
        private TextView name;

        public ViewHolder(View item) {
            icon = item.findViewById(R.id.icon);
            name = item.findViewById(R.id.name);
            mainLayoutItem = item.findViewById(R.id.mainLayoutItem);
            name.setTypeface(FontManager.textLightFont);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
            item.setTag(this);
        }
    }


    private void getNotifySecurity(TextView textView) {
        int count = 0;
        if (ApplicationService.securityManager.getScheduleEnabled() == 0) {
            count++;
        }

        if (ApplicationService.securityManager.getSecurityEnabled() == 0) {
            count++;
        }

        if (count == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
        textView.setText(String.valueOf(count));
    }

    /**
     * Lowercases the server name and tests keywords in a fixed order, returning the asset of the
     * first one found, e.g. "Gara 1" gives "ui/rooms/gara.png"; a name matching none gives
     * default.png, and a null name throws.
     */
    private String getImageName(ServerItem serverItem) {
        String name = serverItem.getServerName();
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
    }
}
