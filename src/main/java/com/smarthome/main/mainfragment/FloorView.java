/*
 * Builds the on-screen block for one floor by inflating a layout, setting the floor name,
 * optionally hiding its separator line and appending each room's view in list order. The inflated
 * layout, not this View itself, holds that content, and getView returns it.
 */
package com.smarthome.main.mainfragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.main.R;

import java.util.ArrayList;

public class FloorView extends View {
    /**
     * Root of the inflated floor layout; everything the constructor fills in lives under it.
     */
    private View view ;
    private TextView floorText ;
    private ImageView line ;
    private LinearLayout roomLayout;

    public FloorView(Context context, String nameFloor, ArrayList<RoomItemView> rooms, boolean hideLine) {
        super(context);
        view = View.inflate(context, R.layout.main_floor_view, null) ;
        floorText = view.findViewById(R.id.floorName) ;
        line = view.findViewById(R.id.line) ;
        roomLayout = view.findViewById(R.id.roomLayout);
        // GONE (not INVISIBLE) also frees the space the separator would take.
        line.setVisibility(hideLine ? View.GONE : View.VISIBLE);
        floorText.setText(nameFloor);
        // An empty list leaves the room area empty; a room view that already has a parent makes
        // addView throw IllegalStateException.
        for (RoomItemView room : rooms) {
            roomLayout.addView(room.getView());
        }
    }

    public View getView() {
        return view ;
    }
}
