/*
 * A clickable image placed at a device's position on a security view, with its size and top-left
 * offset taken from the DeviceItem. Its background switches between two drawables according to
 * press, focus and selection state. A click posts a message carrying the DeviceItem to the
 * application handler.
 */
package com.braverex.security;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.security.DeviceItem;
import com.smarthome.main.R;

/**
 * the view for each item device of part
 */
public class DeviceItemView extends AppCompatImageView {

    private DeviceItem deviceItem;
    private StateListDrawable stateZoneImage;

    public DeviceItemView(Context context, DeviceItem deviceItem) {
        super(context);
        this.deviceItem = deviceItem;
        init();
        setAction();
        setClickable(true);
    }

    private void init() {
        // Absolute placement: width and height come from the item, and the left and top margins
        // are its x and y inside the parent RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                deviceItem.getWidth(), deviceItem.getHeight());
        layoutParams.setMargins(deviceItem.getX(), deviceItem.getY(), 0, 0);
        setLayoutParams(layoutParams);

        Drawable pressedZoneTemp = ContextCompat.getDrawable(getContext(), R.drawable.press_white);
        Drawable nonSelectZoneImage = ContextCompat.getDrawable(getContext(), R.drawable.non_select);

        // StateListDrawable uses the first state set that matches, so the empty set, which matches
        // any state, must stay last as the default.
        stateZoneImage = new StateListDrawable();
        stateZoneImage.addState(
                new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedZoneTemp);
        stateZoneImage.addState(
                new int[] {android.R.attr.state_focused, android.R.attr.state_enabled}, pressedZoneTemp);
        stateZoneImage.addState(new int[] {android.R.attr.state_selected}, pressedZoneTemp);
        stateZoneImage.addState(new int[] {}, nonSelectZoneImage);

        setBackground(stateZoneImage);
    }

    private void setAction() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ask the app handler to show this device's details
                Message message = new Message();
                // Receivers tell this request apart by code 66 and read the DeviceItem from obj.
                message.what = 66;
                message.obj = deviceItem;
                ApplicationService.appHandler.sendMessage(message);
            }
        });
    }
}
