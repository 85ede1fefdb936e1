/*
 * Binds a list of rooms to room_item_schedule rows. The room that is the same object as
 * ScheduleRoomFragment.roomItemSelected gets a blue background, white text and the _tap icon.
 * Recycled rows keep their ViewHolder in the view tag, and each call resets colour, icon and
 * separator, so a reused row never keeps a previous room's look. The last row hides its separator
 * line.
 */
package com.braverex.schedule;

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

import androidx.annotation.NonNull;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.sync.interfaces.data.Zone;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class RoomItemAdapter extends ArrayAdapter<RoomItem> {
    private ArrayList<RoomItem> roomItems;
    /**
     * Holds only the drawable decoded for the row being bound. Each getView call overwrites it
     * before use.
     */
    private Drawable active;
    private Context context;
    public RoomItemAdapter(Context context, ArrayList<RoomItem> roomItems) {
        super(context, 0, roomItems);
        this.roomItems = roomItems;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The assignment to Zone compiles because RoomItem is a Zone, and the cast below turns it
        // back.
        Zone zone = roomItems.get(position);
        ViewHolder viewHolder;
        if (view == null) {
            view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.room_item_schedule, parent, false);
            viewHolder = new ViewHolder(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        RoomItem roomItem = (RoomItem) zone;
        try {
            // Selection is by reference, not equals, so a different RoomItem object with the same
            // data is not highlighted. The path comes from getIcon: for example, icon bed gives
            // ui/rooms/bed_tap.png when selected and ui/rooms/bed.png otherwise.
            if(roomItem == ScheduleRoomFragment.roomItemSelected){
                try (InputStream in = getContext().getAssets().open(String.format(Locale.US, "ui/rooms/%s_tap.png", roomItem.getIcon()))) {
                    active =
                            Drawable.createFromStream(in, null);
                }
            }else{
                try (InputStream in = getContext().getAssets().open(String.format(Locale.US, "ui/rooms/%s.png", roomItem.getIcon()))) {
                    active =
                            Drawable.createFromStream(in, null);
                }
            }

        } catch (IOException e) {
            // A missing asset in either branch falls back to room_gray_tap. try-with-resources has
            // already closed the stream by this point.
            active = context.getResources().getDrawable(R.drawable.room_gray_tap);
            e.printStackTrace();
        }
        if(roomItem == ScheduleRoomFragment.roomItemSelected){
            viewHolder.layoutRoomView.setBackgroundColor(Color.parseColor("#4ca1fe"));
            viewHolder.name.setTextColor(Color.WHITE);
            viewHolder.name.setSelected(true);
        }else{
            viewHolder.layoutRoomView.setBackgroundColor(Color.WHITE);
            viewHolder.name.setTextColor(Color.BLACK);
            viewHolder.name.setSelected(false);
        }
        viewHolder.icon.setImageDrawable(active);
        viewHolder.name.setText(roomItem.getName());
        // Comparing against the list's size on each call keeps the separator correct after rooms
        // are added or removed.
        if(position == roomItems.size() - 1){
            viewHolder.lineImageView.setVisibility(View.GONE);

        }else{
            viewHolder.lineImageView.setVisibility(View.VISIBLE);
        }
        return view;
    }
    private class ViewHolder {
        private TextView name;
        private ImageView icon;

        private ImageView lineImageView;
        private RelativeLayout layoutRoomView;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
            name.setTypeface(FontManager.textRegularFont);
            icon = (ImageView) view.findViewById(androidx.media.R.id.icon);
            lineImageView = view.findViewById(R.id.lineImageView);
            layoutRoomView = view.findViewById(R.id.layoutRoomView);
            // Storing the holder in the tag lets the else branch in getView recover it from a
            // recycled view.
            view.setTag(this);
        }
    }
}
