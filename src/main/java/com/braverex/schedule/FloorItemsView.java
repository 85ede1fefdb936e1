/*
 * Builds one floor section: its uppercase name over a ListView of RoomItemAdapter rows, sized to
 * show every room. Tapping a room stores it in the static ScheduleRoomFragment.roomItemSelected,
 * which RoomItemAdapter compares against to decide the highlight. The tap then notifies other
 * screens through handlers held in ApplicationService.
 */
package com.braverex.schedule;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.FloorItem;
import com.smarthome.main.R;

public class FloorItemsView extends View{
    private View view;
    private RoomItemAdapter roomItemAdapter;
    private ListView roomListView;
    private TextView name;
    public FloorItemsView(Context context,FloorItem floorItem){
        super(context);
        view = View.inflate(context, R.layout.floor_items_view,null);
        name = view.findViewById(R.id.name);
        roomListView = view.findViewById(R.id.roomListView);
        roomItemAdapter = new RoomItemAdapter(getContext(),floorItem.getRoomItems());
        roomListView.setAdapter(roomItemAdapter);
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("RoomItemAdapter","Schedule: "+floorItem.getRoomItems().get(position).getName());
                Message msg = new Message();
                // The tapped room becomes both the shared selection and the message payload. The
                // same list backs the adapter, so position indexes it directly.
                msg.obj = ScheduleRoomFragment.roomItemSelected = floorItem.getRoomItems().get(position);
                // Only one of the two handlers receives the room: what 1 goes to
                // mainScheduleHandler while the schedule main fragment is showing, otherwise what
                // 78 goes to appHandler. roomScheduleHandler gets what 0 either way.
                if(ApplicationService.isScheduleMainFragmentShow){
                    msg.what = 1;
                    ApplicationService.mainScheduleHandler.sendMessage(msg);

                }else{
                    msg.what = 78;
                    ApplicationService.appHandler.sendMessage(msg);
                }
                ApplicationService.roomScheduleHandler.sendEmptyMessage(0);
            }
        });
        ViewGroup.LayoutParams layoutParams = roomListView.getLayoutParams();
        // The height is fixed at one listViewHeight per room, so 4 rooms give 4 times
        // listViewHeight and the list needs no scrolling of its own.
        layoutParams.height = ScheduleActivity.listViewHeight*floorItem.getRoomSize();
        roomListView.setLayoutParams(layoutParams);
        name.setText(floorItem.getName().toUpperCase());
        // A home with a single floor shows no floor heading.
        if (ApplicationService.homeDataService.getFloorItems().size() < 2) {
            name.setVisibility(GONE);
        }
        name.setTypeface(FontManager.textRegularFont);
    }
    public RoomItemAdapter getRoomItemAdapter(){
        return roomItemAdapter;
    }

    public View getView() {
        return view;
    }
}
