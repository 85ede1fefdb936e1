/*
 * Feeds the zone grid: each ServerItem becomes a row showing its name and an icon chosen from its
 * name and selection state. Selection is global, kept in ApplicationService.serverItemSelected;
 * getView re-marks it on every call through setIsSelected, and getImageName then picks the plain
 * or tapped icon. A tap stores the new selection and sends messages to the main screen, the zone
 * fragment and the music fragment, each of which must have registered its handler first.
 */
package com.braverex.musicv2.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PlayingZoneAdapter extends ArrayAdapter<ServerItem> {
    
    private ArrayList<ServerItem> serverItems;
    private Context context;
    
    /**
     * Caches the row's views, sets the light font and global text size on the name, and tags the
     * root view with itself.
     */
    private class ViewHolder {
        private ImageView icon;
        private TextView name;
        private LinearLayout mainLayoutItem;
        
        public ViewHolder(View view) {
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            mainLayoutItem = view.findViewById(R.id.mainLayoutItem);
            name.setTypeface(FontManager.textLightFont);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
            view.setTag(this);
        }
    }
    
    public PlayingZoneAdapter(Context context, ArrayList<ServerItem> serverItems) {
        super(context, 0, serverItems);
        // Keeps its own reference to the list passed to the superclass, so setIsSelected and
        // getView work on the same items ArrayAdapter shows.
        this.serverItems = serverItems;
        this.context = context;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs before the icon is chosen because getImageName reads isSelected; serverItemSelected
        // must be non-null here, since setIsSelected calls setSelected on it.
        setIsSelected(ApplicationService.serverItemSelected);
        final ServerItem appItem = serverItems.get(position);
        
        // A fresh row is inflated on every call; convertView is not reused.
        convertView = inflater.inflate(R.layout.playing_zone_item, null);
        final ViewHolder viewHolder = new ViewHolder(convertView);
        viewHolder.name.setText(appItem.getServerName());
        
        try {
            // If the asset cannot be opened the error is printed and the icon keeps whatever the
            // layout gives it.
            InputStream bitmap = context.getAssets().open(getImageName(appItem));
            Drawable d = Drawable.createFromStream(bitmap, null);
            bitmap.close();
            viewHolder.icon.setImageDrawable(d);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        viewHolder.mainLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of effects: store and mark the selection, send 1 to the main screen
                // (switch to page 1), send 1 to the zone fragment (redraw icons), then send the
                // ServerItem to the music fragment to show its name; all three handlers must be
                // registered before a tap.
                ApplicationService.serverItemSelected = appItem;
                setIsSelected(appItem);
                ApplicationService.musicSourceHandler.sendEmptyMessage(1);
                ApplicationService.changeIconSelectZoneHandler.sendEmptyMessage(1);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = appItem;
                ApplicationService.selectZoneHandler.sendMessage(msg);
                Log.e("PlayingZoneAdapter", "Name: " + appItem.getServerName());
            }
        });
        
        return convertView;
    }
    
    private void getNotifySecurity(TextView txtNumberReminder) {
        //Notify
        int int_isSchedule = ApplicationService.securityManager.getScheduleEnabled();
        int int_isCancel = ApplicationService.securityManager.getSecurityEnabled();
        int t_notify = 0;
        if (int_isSchedule == 0) {
            t_notify++;
        }
        if (int_isCancel == 0) {
            t_notify++;
        }
        if (t_notify != 0) {
            txtNumberReminder.setVisibility(View.VISIBLE);
        }
        else {
            txtNumberReminder.setVisibility(View.GONE);
        }
        txtNumberReminder.setText(String.valueOf(t_notify));
    }
    
    /**
     * Lowercases the name and tests a fixed keyword list in order, returning the first match's
     * asset; unselected items get the plain file and selected ones the _tap file, with default.png
     * or default_tap.png when nothing matches. Example: an unselected item named Gara 1 lowercases
     * to gara 1, misses the earlier keywords and returns ui/rooms/gara.png.
     */
    private String getImageName(ServerItem serverItem) {
        String serverName = serverItem.getServerName();
        if (!serverItem.isSelected()) {
            if (serverName.toLowerCase().contains("khách")) {
                return "ui/rooms/living.png";
            }
            else if (serverName.toLowerCase().contains("họp")) {
                return "ui/rooms/meeting.png";
            }
            else if (serverName.toLowerCase().contains("ăn")) {
                return "ui/rooms/eating.png";
            }
            else if (serverName.toLowerCase().contains("ngủ")) {
                return "ui/rooms/sleeping.png";
            }
            else if (serverName.toLowerCase().contains("đọc")) {
                return "ui/rooms/reading.png";
            }
            else if (serverName.toLowerCase().contains("bếp")) {
                return "ui/rooms/cooking.png";
            }
            else if (serverName.toLowerCase().contains("gara")) {
                return "ui/rooms/gara.png";
            }
            else {
                return "ui/rooms/default.png";
            }
        }
        else {
            //Tap
            if (serverName.toLowerCase().contains("khách")) {
                return "ui/rooms/living_tap.png";
            }
            else if (serverName.toLowerCase().contains("họp")) {
                return "ui/rooms/meeting_tap.png";
            }
            else if (serverName.toLowerCase().contains("ăn")) {
                return "ui/rooms/eating_tap.png";
            }
            else if (serverName.toLowerCase().contains("ngủ")) {
                return "ui/rooms/sleeping_tap.png";
            }
            else if (serverName.toLowerCase().contains("đọc")) {
                return "ui/rooms/reading_tap.png";
            }
            else if (serverName.toLowerCase().contains("bếp")) {
                return "ui/rooms/cooking_tap.png";
            }
            else if (serverName.toLowerCase().contains("gara")) {
                return "ui/rooms/gara_tap.png";
            }
            else {
                return "ui/rooms/default_tap.png";
            }
        }
    }
    
    /**
     * Clears the flag on every item in the list and then sets it on selected, so at most one
     * listed item stays selected; selected itself need not be in the list.
     */
    private void setIsSelected(ServerItem selected) {
        for (ServerItem item : serverItems) {
            item.setSelected(false);
        }
        
        selected.setSelected(true);
    }
}
