package com.braverex.context.room;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braverex.context.ContextDeviceFragment;
import com.braverex.context.ContextFragment;
import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.FloorItem;
import com.smarthome.main.R;

/**
 * A floor heading plus the list of its rooms in the scene editor's device picker. Tapping a room
 * selects it and asks ContextDeviceFragment to show that room's devices.
 */
public class FloorItemsView extends View {
    private View view;
    private TextView name;
    private ListView roomListView;
    private RoomItemAdapter roomItemAdapter;

    public FloorItemsView(Context context, final FloorItem floorItem) {
        super(context);
        view = View.inflate(context, R.layout.floor_items_view, null);
        name = view.findViewById(R.id.name);
        roomListView = view.findViewById(R.id.roomListView);
        roomItemAdapter = new RoomItemAdapter(getContext(), floorItem.getRoomItems());
        roomListView.setAdapter(roomItemAdapter);
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Message 1 rebuilds the device sections and refreshes every floor's room list.
                ContextDeviceFragment.roomItemSelected = floorItem.getRoomItems().get(position);
                ApplicationService.contextDeviceFragmentHandler.sendEmptyMessage(1);
            }
        });
        // Tall enough for every room, so the list never scrolls itself.
        ViewGroup.LayoutParams layoutParams = roomListView.getLayoutParams();
        layoutParams.height = ContextFragment.listViewHeight * floorItem.getRoomSize();
        roomListView.setLayoutParams(layoutParams);
        name.setText(floorItem.getName().toUpperCase());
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
