/*
 * Builds the block for one room group: a heading with the room's name above a RecyclerView grid of
 * that room's alarms, backed by TestDeviceSelectedAdapter. Callers add the inflated layout
 * returned by getView to their containers, not the DeviceSelectedView instance itself. The grid
 * takes its column count from DeviceSelectedFragment's static value at construction time, and its
 * height is fixed to rows times the size_84 dimension.
 */
package com.braverex.schedules.device;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

public class DeviceSelectedView extends View {

    private RecyclerView deviceGridView;
    private TextView name;
    private View view;

    private int realGridViewColunm = 0;

    private RoomDeviceSelected roomDeviceSelected;

    private TestDeviceSelectedAdapter deviceSelectedAdapter;

    public TestDeviceSelectedAdapter getDeviceSelectedAdapter() {
        return deviceSelectedAdapter;
    }

    public DeviceSelectedView(Context context, RoomDeviceSelected roomDeviceSelected) {
        super(context);


        this.roomDeviceSelected = roomDeviceSelected;

        view = View.inflate(context, R.layout.device_items_view, null);

        name = view.findViewById(R.id.name);

        deviceGridView = view.findViewById(R.id.deviceGridView);

        // The column count is read once here, so later changes to the static value do not affect
        // views already built.
        GridLayoutManager manager = new GridLayoutManager(context,DeviceSelectedFragment.deviecSelectedGridViewColumn);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        deviceGridView.setLayoutManager(manager);
        // The adapter receives the group's own list, so the fragment's notifyDataSetChanged calls
        // reflect edits to that list.
        deviceSelectedAdapter =  new TestDeviceSelectedAdapter
                (getContext(), roomDeviceSelected.getDeviceAlarms());
        deviceGridView.setAdapter(deviceSelectedAdapter);


        // Number of grid rows needed to show every alarm
        int n = roomDeviceSelected.getDeviceAlarms().size();
        // Rows are rounded up. Example: 7 alarms in 5 columns give 7 / 5 = 1 plus 1 for the
        // remainder 2, so 2 rows and a height of 2 × size_84; 0 alarms give height 0.
        realGridViewColunm = n / DeviceSelectedFragment.deviecSelectedGridViewColumn;

        if(n % DeviceSelectedFragment.deviecSelectedGridViewColumn > 0){
            realGridViewColunm += 1;
        }

        ViewGroup.LayoutParams params = deviceGridView.getLayoutParams();
        params.height = realGridViewColunm *
                context.getResources().getDimensionPixelSize(R.dimen.size_84);

        deviceGridView.setLayoutParams(params);


        name.setText(ApplicationService.
                homeDataService.getRoomName(roomDeviceSelected.getRoomID()+"").toUpperCase());

        Typeface customFont = Typeface.createFromAsset(
                getContext().getAssets(),
                "fonts/HelveticaWorld-Regular.ttf");

        name.setTypeface(FontManager.textRegularFont);
    }

    /**
     * Truncates toward zero, while dpToPx rounds. Example: 3 dp at density 1.5 is 4.5, giving 4
     * here and 5 from dpToPx.
     */
    private int pxFromDp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    private int dpToPx(Context context, int dp){
        return Math.round(dp*(context.getResources().getDisplayMetrics().density));
    }

    public View getView(){
        return view;
    }
}
