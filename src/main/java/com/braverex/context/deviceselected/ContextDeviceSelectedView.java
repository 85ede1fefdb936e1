/*
 * Builds one room's section: it inflates a layout holding a title and a vertical RecyclerView
 * grid. The title is the room name from homeDataService in upper case, and the grid's adapter is a
 * TestContextDeviceSelectedAdapter over the room's device list. The fragment adds getView() to its
 * layout and keeps this object to reach the adapter when data changes.
 */
package com.braverex.context.deviceselected;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextItem;
import com.smarthome.main.R;

public class ContextDeviceSelectedView extends View {
    private RoomContextDeviceSelected roomDeviceSelected;
    private View view;
    private TextView name;
    private RecyclerView deviceGridView;
    private int gridViewColunm = 4;
    private int realGridViewColunm = 0;
    private TestContextDeviceSelectedAdapter contextDeviceSelectedAdapter;

    public ContextDeviceSelectedView(Context context,
                                     ContextItem contextItem,
                                     RoomContextDeviceSelected roomDevice) {
        super(context);
        roomDeviceSelected = roomDevice;
        view = View.inflate(context, R.layout.device_items_view, null);
        name = (TextView) view.findViewById(R.id.name);
        deviceGridView = (RecyclerView) view.findViewById(R.id.deviceGridView);
        // Reads the fragment's static column count when constructed, so the fragment's
        // initSizeItemView must already have run.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, ContextDeviceSelectedFragment.deviecSelectedGridViewColumn);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        deviceGridView.setLayoutManager(gridLayoutManager);
        contextDeviceSelectedAdapter = new TestContextDeviceSelectedAdapter(getContext(), contextItem, roomDevice.getContextDevices());
        deviceGridView.setAdapter(contextDeviceSelectedAdapter);
        // realGridViewColunm is the number of grid rows, rounded up. For example, 7 devices in 5
        // columns gives 1 full row plus a remainder of 2, so 2 rows.
        int size = roomDevice.getContextDevices().size();
        realGridViewColunm = size / ContextDeviceSelectedFragment.deviecSelectedGridViewColumn;
        if (size % ContextDeviceSelectedFragment.deviecSelectedGridViewColumn > 0) {
            realGridViewColunm += 1;
        }
        ViewGroup.LayoutParams layoutParams = deviceGridView.getLayoutParams();
        deviceGridView.setLayoutParams(layoutParams);

        name.setText(ApplicationService.homeDataService.getRoomName("" + roomDevice.getRoomID()).toUpperCase());

        Typeface scheduleCountTypeface = Typeface.createFromAsset(
                getContext().getAssets(),
                "fonts/HelveticaWorld-Regular.ttf");

        name.setTypeface(FontManager.textRegularFont);
    }


    public TestContextDeviceSelectedAdapter getContextDeviceSelectedAdapter() {
        return contextDeviceSelectedAdapter;
    }

    public View getView() {
        return view;
    }

    /**
     * pxFromDp truncates, while dpToPx rounds. At density 1.5, 3 dp is 4.5 px, so pxFromDp gives 4
     * and dpToPx gives 5.
     */
    private int pxFromDp(final Context context, final int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }


    private int dpToPx(Context context, int dp ) {
        final float scale =  context.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * scale);
    }
}
