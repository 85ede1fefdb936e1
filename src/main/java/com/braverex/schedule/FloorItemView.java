/*
 * Wraps an inflated floor row: the floor's name, an optional separator line, and the inflated
 * views of the given RoomItemViews stacked in roomLayout in list order. Everything is built in the
 * constructor. Callers attach getView's result and can later toggle the line.
 */
package com.braverex.schedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.main.R;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class FloorItemView extends View {
    private View view;
    private TextView name;
    private LinearLayout roomLayout;
    private ImageView line;
    public FloorItemView(Context context, String floorItem, ArrayList<RoomItemView> roomItems, boolean hiddenLine) {
        super(context);
        view = View.inflate(context, R.layout.floor_item, null);

        name = (TextView) view.findViewById(R.id.name);
        line = (ImageView) view.findViewById(R.id.line);
        roomLayout = (LinearLayout) view.findViewById(R.id.roomLayout);

        line.setVisibility(hiddenLine ? GONE : VISIBLE);
        name.setText(floorItem);
        // A view can have only one parent, so passing a RoomItemView whose view is already
        // attached elsewhere makes addView throw IllegalStateException. An empty list leaves the
        // layout empty.
        for (RoomItemView roomItem : roomItems) {
            roomLayout.addView(roomItem.getView());
        }
        Typeface type = Typeface.createFromAsset(getContext().getAssets(),"fonts/HelveticaWorld-Regular.ttf");
        name.setTypeface(type);
    }

    public View getView() {
        return view;
    }

    public void setLineVisibility(int visibility) {
        this.line.setVisibility(visibility);
    }

}
