/*
 * Builds a room tile by inflating room_context_item into a separate layout, which getView exposes;
 * the tile's widgets live in that layout, not in this View. The off and on icons are read once
 * from assets at construction, with drawable fallbacks, and active and deActive switch between
 * them and recolor the tile. The four-argument constructor also binds a ContextItem, so that
 * updateDeviceCount can badge the number of devices in this room that match the context's devices.
 * That count is found by scanning every floor held by homeDataService.
 */
package com.braverex.context;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextDevice;
import com.braverex.sync.interfaces.context.ContextItem;
import com.braverex.sync.interfaces.data.DeviceAir;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.FloorItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class RoomItemView extends View {
    private View view;
    private RelativeLayout layoutRoomView;
    private RoomItem roomItem;
    private ImageView icon;
    private TextView name;
    private TextView deviceCount;
    /**
     * This is set only by the four-argument constructor, and counting devices needs it.
     */
    private ContextItem contextItem;

    private Drawable iconDefault;
    private Drawable iconActive;
    /**
     * Records the state set by the last call to active or deActive; nothing else changes it.
     */
    private boolean isActive;

    public RoomItemView(Context context, RoomItem roomItem) {
        super(context);
        this.roomItem = roomItem;

        view = View.inflate(getContext(), R.layout.room_context_item, null);
        layoutRoomView = view.findViewById(R.id.layoutRoomView);
        name = view.findViewById(R.id.name);
        icon = view.findViewById(androidx.media.R.id.icon);

        name.setText(roomItem.getName());
        name.setTextColor(getResources().getColor(R.color.text_color_hint));
        // For a room icon of "kitchen" this opens ui/schedule/kitchen_off.png; try-with-resources
        // closes the stream, and a missing asset falls back to room_default.
        try (InputStream in = getContext().getAssets().open(String.format(Locale.getDefault(), "ui/schedule/%s_off.png", roomItem.getIcon()))) {
            iconDefault = Drawable.createFromStream(in, null);
        } catch (IOException e) {
            iconDefault = getResources().getDrawable(R.drawable.room_default);
            e.printStackTrace();
        }
        // The on icon works the same way, with the _on suffix, and falls back to room_default_tap.
        try (InputStream in = getContext().getAssets().open(String.format(Locale.getDefault(), "ui/schedule/%s_on.png", roomItem.getIcon()))) {
            iconActive = Drawable.createFromStream(in, null);
        } catch (IOException e) {
            iconActive = getResources().getDrawable(R.drawable.room_default_tap);
            e.printStackTrace();
        }
        // The initial look has no color filter, so it differs from the look after deActive, which
        // tints the same icon gray.
        icon.setImageDrawable(iconDefault);
    }

    public RoomItemView(Context context, ContextItem contextItem, RoomItem roomItem, int width) {
        super(context);
        this.roomItem = roomItem;
        this.contextItem = contextItem;

        view = View.inflate(getContext(), R.layout.room_context_item, null);
        layoutRoomView = view.findViewById(R.id.layoutRoomView);
        name = view.findViewById(R.id.name);
        icon = view.findViewById(androidx.media.R.id.icon);
        deviceCount = view.findViewById(R.id.deviceCount);
        // This runs only after contextItem and deviceCount have been assigned, since counting
        // reads the first and fills the second.
        updateDeviceCount();

        name.setText(roomItem.getName());
        name.setTextColor(getResources().getColor(R.color.text_color_hint));
        try (InputStream in = getContext().getAssets().open(String.format(Locale.getDefault(), "ui/schedule/%s_off.png", roomItem.getIcon()))) {
            iconDefault = Drawable.createFromStream(in, null);
        } catch (IOException e) {
            iconDefault = getResources().getDrawable(R.drawable.room_default);
            e.printStackTrace();
        }
        try (InputStream in = getContext().getAssets().open(String.format(Locale.getDefault(), "ui/schedule/%s_on.png", roomItem.getIcon()))) {
            iconActive = Drawable.createFromStream(in, null);
        } catch (IOException e) {
            iconActive = getResources().getDrawable(R.drawable.room_default_tap);
            e.printStackTrace();
        }
        icon.setImageDrawable(iconDefault);

        int w = getContext().getResources().getDimensionPixelSize(R.dimen.size_60);
    }

    public void deActive() {
        isActive = false;
        icon.setImageDrawable(iconDefault);
        // The filter tints the whole drawable, so the icon shows in gray_line whatever colors the
        // asset has.
        icon.setColorFilter(getResources().getColor(R.color.gray_line));
        name.setTextColor(getResources().getColor(R.color.text_gray_color));
    }

    public void active() {
        isActive = true;
        icon.setImageDrawable(iconActive);
        // The icon and the name both take room_selected_blue, so the selected tile reads as one
        // color.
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

    public void updateDeviceCount() {
        int count = countDeviceSelectedInRoom(roomItem.getId());
        // A count of 3 shows the text "3"; a count of zero hides the badge entirely.
        if (count > 0) {
            deviceCount.setVisibility(VISIBLE);
            deviceCount.setText("" + count);
        } else {
            deviceCount.setVisibility(GONE);
        }
    }

    /**
     * Rooms are matched by id in the home data and not taken from this tile's roomItem, and a room
     * id found on more than one floor is counted once per floor.
     */
    private int countDeviceSelectedInRoom(int roomID) {
        int count = 0;
        ArrayList<FloorItem> floorItems = ApplicationService.homeDataService.getFloorItems();
        for (int i = 0; i < floorItems.size(); i++) {
            FloorItem floorItem = floorItems.get(i);
            for (RoomItem roomItem : floorItem.getRoomItems()) {
                if (roomItem.getId() == roomID) {
                    for (DeviceItem deviceItem : roomItem.getDeviceItems()) {
                        if (getContextDevice(deviceItem) != null) count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * A device matches when its key is equal and its register is equal, compared with ==: the
     * power register for DeviceAir, and the set register for other devices, against the context
     * device's on/off register. The first match is returned, and null is returned when none
     * matches.
     */
    private ContextDevice getContextDevice(DeviceItem deviceItem) {
        for (ContextDevice contextDevice : contextItem.getContextDevices()) {
            if (deviceItem instanceof DeviceAir) {
                if (deviceItem.getKey().equals(contextDevice.getKey()) &&
                        ((DeviceAir) deviceItem).getPowerRegister() == contextDevice.getOnOffRegister())
                    return contextDevice;
            } else {
                if (deviceItem.getKey().equals(contextDevice.getKey()) &&
                        deviceItem.getSetRegister() == contextDevice.getOnOffRegister())
                    return contextDevice;
            }
        }
        return null;
    }

}
