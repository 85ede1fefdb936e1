/*
 * An image showing one device's on or off state, placed at the item's position and size in a
 * RelativeLayout. Pictures load from assets under home/security/ using the item's source name,
 * with an "_off" variant for the off state. The view shows off until setDeviceStateView is called.
 */
package com.braverex.security;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.braverex.sync.interfaces.security.DeviceStateItem;

import java.io.IOException;
import java.io.InputStream;

/**
 * the view for each device state of part
 */
public class DeviceStateView extends AppCompatImageView {

    private Context context;
    private DeviceStateItem deviceStateItem;

    public DeviceStateView(Context context, DeviceStateItem deviceStateItem) {
        super(context);
        this.context = context;
        this.deviceStateItem = deviceStateItem;
        init();
    }

    public DeviceStateItem getDeviceStateItem() {
        return deviceStateItem;
    }

    /**
     * State 0 shows the off picture and any other value shows the source picture; for source
     * "door.png" the off picture is home/security/door_off.png.
     */
    public void setDeviceStateView(int state) {
        String source = "home/security/" + deviceStateItem.getSource();
        if (state == 0) {
            String temp = source.replace(".png", "_off.png");
            setImageDrawable(getImage(temp));
        } else {
            setImageDrawable(getImage(source));
        }
    }

    private void init() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                deviceStateItem.getWidth(), deviceStateItem.getHeight());
        layoutParams.setMargins(deviceStateItem.getX(), deviceStateItem.getY(), 0, 0);
        setLayoutParams(layoutParams);

        String sourceImageOff = "home/security/" + deviceStateItem.getSource();
        String temp = sourceImageOff.replace(".png", "_off.png");
        setImageDrawable(getImage(temp));
    }

    /**
     * Returns null when the asset cannot be opened, which leaves the view with no image.
     */
    private Drawable getImage(String source) {
        InputStream temp = null;
        try {
            temp = getContext().getAssets().open(source);
            Drawable drawable = Drawable.createFromStream(temp, null);
            temp.close();
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
