/*
 * Inflates a floor heading with a divider line and stacks the given room views below it, in list
 * order.
 */
package com.braverex.context;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.smarthome.main.R;

import java.util.ArrayList;

/**
 * A floor name above its room views. getView() is the inflated content.
 */
@SuppressLint("ViewConstructor")
public class FloorItemView extends View {
    private View view;

    public FloorItemView(Context context, String floorName, ArrayList<RoomItemView> roomItems, boolean hiddenLine) {
        super(context);
        view = View.inflate(context, R.layout.floor_item, null);
        TextView name = view.findViewById(R.id.name);
        LinearLayout roomLayout = view.findViewById(R.id.roomLayout);
        // When hiddenLine is true, GONE takes the divider out of the layout entirely instead of
        // only hiding it.
        view.findViewById(R.id.line).setVisibility(hiddenLine ? GONE : VISIBLE);
        name.setText(floorName);
        name.setTypeface(FontManager.textRegularFont);
        for (RoomItemView roomItem : roomItems) {
            // Each room view is attached here, so it must not already have a parent; Android
            // throws IllegalStateException otherwise.
            roomLayout.addView(roomItem.getView());
        }
    }

    public View getView() {
        return view;
    }
}
