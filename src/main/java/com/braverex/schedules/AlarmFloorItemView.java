/*
 * Builds one floor section as a standalone view tree: it inflates a floor layout, sets the floor
 * name, shows the divider line for every floor except the last, and stacks each room's inflated
 * view inside; callers add the tree from getView, not this View itself.
 */
package com.braverex.schedules;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.main.R;

import java.util.ArrayList;

public class AlarmFloorItemView extends View {
    private View view;
    private TextView name;
    private ImageView line;
    private LinearLayout roomLayout;

    public AlarmFloorItemView(Context context, String name, ArrayList<AlarmRoomItemView> rooms, boolean isLast) {
        super(context);
        view = View.inflate(context, R.layout.floor_item, null);
        this.name = (TextView) view.findViewById(R.id.name);
        line = (ImageView) view.findViewById(R.id.line);
        roomLayout = (LinearLayout) view.findViewById(R.id.roomLayout);


        // The divider is hidden only when isLast is true; GONE also removes its space from the
        // layout.
        if (isLast) {
            line.setVisibility(GONE);
        } else {
            line.setVisibility(VISIBLE);
        }
        this.name.setText(name);

        // Each room's own inflated view is attached here, so a room view can sit under only one
        // floor; Android throws if a view that already has a parent is added again.
        for (AlarmRoomItemView room : rooms) {
            roomLayout.addView(room.getView());
        }
    }

    public View getView() {
        return view;
    }
}
