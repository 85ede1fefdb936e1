/*
 * Renders each RoomItem of one floor as a row with an asset icon, a name and a divider, styled by
 * whether it is the room stored in ContextDeviceFragment.roomItemSelected. Rows reflect that
 * static field as it is when they are drawn, so a new selection shows once the list redraws.
 */
package com.braverex.context.room;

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

import com.braverex.context.ContextDeviceFragment;
import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.data.RoomItem;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Rooms of one floor; the room in ContextDeviceFragment.roomItemSelected (same instance) is
 * highlighted with its _tap icon.
 */
public class RoomItemAdapter extends ArrayAdapter<RoomItem> {
    private ArrayList<RoomItem> roomItems;

    public RoomItemAdapter(Context context, ArrayList<RoomItem> roomItems) {
        super(context, 0, roomItems);
        this.roomItems = roomItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The typeface is set only when a row is first inflated; recycled rows keep it.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.room_item_schedule, parent, false);
            ((TextView) convertView.findViewById(R.id.name)).setTypeface(FontManager.textRegularFont);
        }
        TextView name = convertView.findViewById(R.id.name);
        ImageView icon = convertView.findViewById(R.id.icon);
        RelativeLayout layoutRoomView = convertView.findViewById(R.id.layoutRoomView);
        RoomItem roomItem = roomItems.get(position);
        boolean selected = roomItem == ContextDeviceFragment.roomItemSelected;
        Drawable drawable;
        // For icon kitchen, the selected row opens ui/rooms/kitchen_tap.png and the other rows
        // open ui/rooms/kitchen.png. A missing asset falls back to the matching bundled default.
        try (InputStream stream = getContext().getAssets().open(String.format(Locale.US,
                selected ? "ui/rooms/%s_tap.png" : "ui/rooms/%s.png", roomItem.getIcon()))) {
            drawable = Drawable.createFromStream(stream, null);
        } catch (IOException e) {
            drawable = getContext().getResources().getDrawable(selected ? R.drawable.room_default_tap : R.drawable.room_default);
        }
        icon.setImageDrawable(drawable);
        // Selected rows get a blue background with white text, and the rest a white background
        // with black text. Both are set on every call because rows are recycled.
        layoutRoomView.setBackgroundColor(selected ? Color.parseColor("#4ca1fe") : Color.WHITE);
        name.setTextColor(selected ? Color.WHITE : Color.BLACK);
        name.setSelected(selected);
        name.setText(roomItem.getName());
        // The divider is hidden only under the last row; with 4 rooms, that is position 3.
        convertView.findViewById(R.id.lineImageView).setVisibility(position == roomItems.size() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
