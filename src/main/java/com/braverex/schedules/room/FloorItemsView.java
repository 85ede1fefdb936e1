/*
 * Builds the view for one floor, which is an inflated layout with the floor name above a list of
 * its rooms. Tapping a room stores it in the static selection that RoomItemAdapter reads to
 * highlight rows, then signals the alarm device fragment's handler. Callers place the inflated
 * layout on screen through getView, not this View itself.
 */
package com.braverex.schedules.room;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.schedules.SchedulesActivity;
import com.braverex.schedules.device.AlarmDeviceFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.FloorItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.smarthome.main.R;

/**
 * main file handling the floor view with room list
 */
public class FloorItemsView extends View {
    /**
     * Inflated layout holding the name label and the room list; this object only owns it.
     */
    private View view;
    private TextView name;
    private ListView roomListView;
    private RoomItemAdapter roomItemAdapter;

    public FloorItemsView(Context context, final FloorItem floorItem) {
        super(context);
        view = View.inflate(context, R.layout.floor_items_view, null);
        name = view.findViewById(R.id.name);
        roomListView = view.findViewById(R.id.roomListView);

        // PHAN TICH CAC PHONG TRONG TANG
        roomItemAdapter = new RoomItemAdapter(getContext(), floorItem.getRoomItems());

        roomListView.setAdapter(roomItemAdapter);

        // Message 0 is sent only after the selection is stored, so whatever handles it can read
        // the new room.
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("RoomItemAdapter", "Schedule: " + floorItem.getRoomItems().get(position).getName());
                Message message = new Message();
                AlarmDeviceFragment.roomItemSelected = floorItem.getRoomItems().get(position);
                ApplicationService.alarmDeviceFragmentHandler.sendEmptyMessage(0);
            }
        });

        ViewGroup.LayoutParams devicesLayoutParams = roomListView.getLayoutParams();

        // The list is made tall enough for every row, so it never scrolls by itself; for example,
        // three rooms give three times the shared row height.
        devicesLayoutParams.height = SchedulesActivity.listViewHeight * floorItem.getRoomSize();
        roomListView.setLayoutParams(devicesLayoutParams);

        name.setText(floorItem.getName().toUpperCase());

        // The floor count comes from the home data service, not from this floor; with fewer than
        // two floors the title is hidden.
        if (ApplicationService.homeDataService.getFloorItems().size() < 2) {
            name.setVisibility(GONE);
        }
        name.setTypeface(FontManager.textRegularFont);
    }

    public RoomItemAdapter getRoomItemAdapter() {
        return roomItemAdapter;
    }

    public View getView() {
        return view;
    }
}
