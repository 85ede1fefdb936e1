/*
 * Supplies the rows of a floor's room list, one per room in the given list. Each row shows the
 * room's asset icon and name. The room that is the same object as
 * AlarmDeviceFragment.roomItemSelected is drawn highlighted with its "_tap" icon. Rows are
 * recycled through a ViewHolder kept in each row's tag.
 */
package com.braverex.schedules.room;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.schedules.device.AlarmDeviceFragment;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.sync.interfaces.data.Zone;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * list of room in floor
 */
public class RoomItemAdapter extends ArrayAdapter<RoomItem> {

    private ArrayList<RoomItem> roomItems;
    private Context context;
    /**
     * Holds the icon decoded by the latest getView call and is reassigned on every call.
     */
    private Drawable active;

    public RoomItemAdapter(Context context, ArrayList<RoomItem> roomItems) {
        super(context, 0, roomItems);
        this.roomItems = roomItems;
        this.context = context;
    }

    /**
     * Reuses convertView when one is given, otherwise inflates room_item_schedule and attaches a
     * new holder. It then picks the icon, colors and divider from the selection and the position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Zone zone = roomItems.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.room_item_schedule, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RoomItem zoneItem = (RoomItem) zone;

        try {
            // The selection test compares references, so only the exact object stored on tap
            // matches, not an equal copy. For an icon value x, the selected row opens
            // ui/rooms/x_tap.png and the other rows open ui/rooms/x.png.
            if (zoneItem == AlarmDeviceFragment.roomItemSelected) {
                InputStream is = getContext().getAssets()
                        .open(String.format(Locale.US, "ui/rooms/%s_tap.png", zoneItem.getIcon()));
                active = Drawable.createFromStream(is, null);
                is.close();
            } else {
                InputStream is = getContext().getAssets()
                        .open(String.format(Locale.US, "ui/rooms/%s.png", zoneItem.getIcon()));
                active = Drawable.createFromStream(is, null);
                is.close();
            }
        } catch (IOException e) {
            // A missing or unreadable asset falls back to the gray tapped-room drawable.
            active = context.getResources().getDrawable(R.drawable.room_gray_tap);
            e.printStackTrace();
        }

        // Every branch sets all three properties, because a recycled row may have been the
        // selected one and would otherwise keep its highlight.
        if (zoneItem == AlarmDeviceFragment.roomItemSelected) {
            viewHolder.layoutRoomView.setBackgroundColor(Color.parseColor("#4ca1fe"));
            viewHolder.name.setTextColor(Color.WHITE);
            viewHolder.name.setSelected(true);
        } else {
            viewHolder.layoutRoomView.setBackgroundColor(Color.WHITE);
            viewHolder.name.setTextColor(Color.BLACK);
            viewHolder.name.setSelected(false);
        }

        viewHolder.icon.setImageDrawable(active);
        viewHolder.name.setText(zoneItem.getName());

        // The divider line is hidden only under the last row; with four rooms, position 3 has
        // none.
        if (position == roomItems.size() - 1) {
            viewHolder.lineImageView.setVisibility(View.GONE);
        } else {
            viewHolder.lineImageView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches a row's child views. The constructor stores the holder as the row's tag, which
     * getView reads back on reuse.
     */
    private class ViewHolder {
        private TextView name;
        private ImageView icon;
        private ImageView lineImageView;
        private RelativeLayout layoutRoomView;

        public ViewHolder(View view) {
            this.name = view.findViewById(R.id.name);
            this.name.setTypeface(FontManager.textRegularFont);
            this.icon = view.findViewById(R.id.icon);
            this.lineImageView = view.findViewById(R.id.lineImageView);
            this.layoutRoomView = view.findViewById(R.id.layoutRoomView);

            view.setTag(this);
        }
    }
}
