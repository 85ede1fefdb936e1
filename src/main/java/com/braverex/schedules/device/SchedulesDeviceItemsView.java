/*
 * Builds the block for one DeviceType: a heading with the type's name above a RecyclerView grid of
 * its device items, backed by TestAlarmDeviceAdapter. The column count comes from
 * AlarmDeviceFragment.gridViewColumn at construction, and the grid height is fixed to the row
 * count times the size_84 dimension. Callers add the layout from getView and use
 * getScheduleMainAdapter to refresh the grid.
 */
package com.braverex.schedules.device;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.schedule.DeviceType;
import com.smarthome.main.R;

public class SchedulesDeviceItemsView extends View {

    private RecyclerView deviceGridView;
    private TextView name;
    private View view;

    private int realGridViewColunm = 0;

    private TestAlarmDeviceAdapter scheduleMainAdapter;
    private DeviceType deviceType;


    public SchedulesDeviceItemsView(Context context, DeviceType deviceType) {
        super(context);

        this.deviceType = deviceType;

        view = View.inflate(context, R.layout.device_items_view, null);

        name = view.findViewById(R.id.name);

        deviceGridView = view.findViewById(R.id.deviceGridView);

        GridLayoutManager manager = new GridLayoutManager(context,AlarmDeviceFragment.gridViewColumn);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        deviceGridView.setLayoutManager(manager);
        scheduleMainAdapter =  new TestAlarmDeviceAdapter
                (getContext(), deviceType.getDeviceItems());
        deviceGridView.setAdapter(scheduleMainAdapter);


        // Number of grid rows needed to show every device
        int n = deviceType.getDeviceItems().size();
        // Rows are rounded up. Example: 10 items in 4 columns give 10 / 4 = 2 plus 1 for the
        // remainder 2, so 3 rows.
        realGridViewColunm = n / AlarmDeviceFragment.gridViewColumn;

        if(n % AlarmDeviceFragment.gridViewColumn > 0){
            realGridViewColunm += 1;
        }

        ViewGroup.LayoutParams params = deviceGridView.getLayoutParams();
        // A fixed height sized to every row lets the grid show all items at full height without
        // growing or shrinking as items bind.
        params.height = realGridViewColunm *
                context.getResources().getDimensionPixelSize(R.dimen.size_84);

        deviceGridView.setLayoutParams(params);

        name.setText(deviceType.getName());
        name.setTypeface(FontManager.textRegularFont);
    }

    public View getView(){
        return view;
    }

    /**
     * Exposed so a caller can call notifyDataSetChanged after the type's device list or values
     * change.
     */
    public TestAlarmDeviceAdapter getScheduleMainAdapter() {
        return scheduleMainAdapter;
    }
}
