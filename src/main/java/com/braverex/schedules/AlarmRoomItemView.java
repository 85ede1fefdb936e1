/*
 * Shows one room as a selectable tile: the room name, an icon loaded from assets, and a badge
 * counting how many of the room's devices are selected, a count read from AlarmDeviceFragment. The
 * two constructors differ in their starting look: one shows the off icon in the hint color, the
 * other shows the on icon tinted gray. active and deActive then switch the tile between blue and
 * gray, recording the choice in isActive. Callers add the tree from getView and call
 * updateDeviceCount when the selection changes.
 */
package com.braverex.schedules;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.schedules.device.AlarmDeviceFragment;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class AlarmRoomItemView extends View {
    private RoomItem roomItem;
    private ImageView icon;
    private Drawable iconDefault;
    private Drawable iconActive;

    private TextView name;
    private TextView deviceCount;

    private boolean isActive;

    private View view;
    private RelativeLayout layoutRoomView;

    public AlarmRoomItemView(Context context, RoomItem item) {
        super(context);

        roomItem = item;

        view = View.inflate(getContext(), R.layout.room_context_item, null);
        layoutRoomView = (RelativeLayout) view.findViewById(R.id.layoutRoomView);
        name = (TextView) view.findViewById(R.id.name);

        icon = (ImageView) view.findViewById(R.id.icon);
        deviceCount = (TextView) view.findViewById(R.id.deviceCount);
        // The count is read during construction, so the badge is right before any tap.
        updateDeviceCount();

        name.setText(item.getName());
        name.setTextColor(getResources().getColor(R.color.text_color_hint));

        // The room's icon name selects an asset such as ui/schedule/<icon>_off.png; if it cannot
        // be opened, the built-in default drawable is used instead and the error is only printed.
        try {
            iconDefault = loadAssetDrawable(
                    String.format(Locale.getDefault(), "ui/schedule/%s_off.png", item.getIcon()));
        } catch (IOException e) {
            iconDefault = getResources().getDrawable(R.drawable.room_default);
            e.printStackTrace();
        }

        // Same lookup for the _on asset, falling back to the tap-state default drawable.
        try {
            iconActive = loadAssetDrawable(
                    String.format(Locale.getDefault(), "ui/schedule/%s_on.png", item.getIcon()));
        } catch (IOException e) {
            iconActive = getResources().getDrawable(R.drawable.room_default_tap);
            e.printStackTrace();
        }

        icon.setImageDrawable(iconDefault);
    }

    /**
     * Starts in the same gray look that deActive sets, and loads only the on icon.
     */
    public AlarmRoomItemView(Context context, RoomItem item, int itemRoom) {
        super(context);

        roomItem = item;

        view = View.inflate(getContext(), R.layout.room_context_item, null);
        layoutRoomView = (RelativeLayout) view.findViewById(R.id.layoutRoomView);
        name = (TextView) view.findViewById(R.id.name);

        icon = (ImageView) view.findViewById(R.id.icon);
        deviceCount = (TextView) view.findViewById(R.id.deviceCount);
        updateDeviceCount();

        name.setText(item.getName());
        name.setTextColor(getResources().getColor(R.color.text_gray_color));

        try {
            iconActive = loadAssetDrawable(
                    String.format(Locale.getDefault(), "ui/schedule/%s_on.png", item.getIcon()));
        } catch (IOException e) {
            iconActive = getResources().getDrawable(R.drawable.room_default_tap);
            e.printStackTrace();
        }

        icon.setImageDrawable(iconActive);
        icon.setColorFilter(getResources().getColor(R.color.gray_line));
    }

    /**
     * Both states reuse the on icon and differ only in tint and text color, so the off icon from
     * the first constructor shows only until the first active or deActive call.
     */
    public void deActive() {
        isActive = false;

        icon.setImageDrawable(iconActive);
        icon.setColorFilter(getResources().getColor(R.color.gray_line));
        name.setTextColor(getResources().getColor(R.color.text_gray_color));
    }

    public void active() {
        isActive = true;

        icon.setImageDrawable(iconActive);
        icon.setColorFilter(getResources().getColor(R.color.room_selected_blue));
        name.setTextColor(getResources().getColor(R.color.room_selected_blue));
    }

    public ArrayList<DeviceItem> getDeviceItems() {
        return roomItem.getDeviceItems();
    }

    public int getRoomID() {
        return roomItem.getId();
    }

    public View getView() {
        return view;
    }

    /**
     * The badge is hidden for a count of zero or less; otherwise it shows the number, e.g. 3
     * selected devices shows "3".
     */
    public void updateDeviceCount() {
        int count = AlarmDeviceFragment.countDeviceSelectedInRoom(roomItem.getId());
        if (count > 0) {
            deviceCount.setVisibility(VISIBLE);
            deviceCount.setText(count + "");
        } else {
            deviceCount.setVisibility(GONE);
        }
    }

    /**
     * A missing asset throws IOException from open, before the try, and the constructors turn that
     * into a default icon; once opened, the stream is closed in finally even if decoding fails,
     * and a file Android cannot decode gives null rather than an exception.
     */
    private Drawable loadAssetDrawable(String path) throws IOException {
        InputStream in = getContext().getAssets().open(path);
        try {
            return Drawable.createFromStream(in, null);
        } finally {
            in.close();
        }
    }
}
