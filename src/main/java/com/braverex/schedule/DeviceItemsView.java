/*
 * Builds one titled block for a device type: the type's name above a fixed-height grid of
 * ScheduleDeviceItemAdapter cells. All the work happens in the constructor, which inflates a
 * separate layout. Callers attach that layout, obtained through getView, to their own hierarchy,
 * not this View object.
 */
package com.braverex.schedule;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.smarthome.main.R;

public class DeviceItemsView extends View{
    private View view;
    private TextView name;
    private RecyclerView deviceGridView;
    private ScheduleDeviceItemAdapter scheduleMainAdapter;
    private int realGridViewColunm = 0;
    private DeviceType deviceType;

    public DeviceItemsView(Context context,DeviceType deviceType) {
        super(context);
        this.deviceType = deviceType;
        view = View.inflate(context, R.layout.schedule_device_items_view,null);
        name = view.findViewById(R.id.name);
        deviceGridView = view.findViewById(R.id.deviceGridView);
        // Nested scrolling is off so the grid does not scroll on its own inside its parent. The
        // height set below shows every row instead.
        deviceGridView.setNestedScrollingEnabled(false);
        GridLayoutManager layoutManager = new GridLayoutManager(context, ScheduleMainFragment.gridViewColumn);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        deviceGridView.setLayoutManager(layoutManager);
        scheduleMainAdapter = new ScheduleDeviceItemAdapter(getContext(),deviceType.getDeviceItems());
        deviceGridView.setAdapter(scheduleMainAdapter);
        int itemCount = deviceType.getDeviceItems().size();
        // realGridViewColunm holds a row count, the ceiling of items over columns. For example, 7
        // items in 3 columns give 2, plus 1 for the remainder, so 3 rows. gridViewColumn must be
        // non-zero.
        realGridViewColunm = itemCount / ScheduleMainFragment.gridViewColumn;
        if(itemCount % ScheduleMainFragment.gridViewColumn > 0 ){
            realGridViewColunm ++;
        }

        ViewGroup.LayoutParams layoutParams = deviceGridView.getLayoutParams();
        // The height is rows times the size_84 dimension, so each row is taken to be that tall.
        // Zero items give a height of 0.
        layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.size_84)*realGridViewColunm;
        deviceGridView.setLayoutParams(layoutParams);
        name.setText(deviceType.getName());
        Typeface type = Typeface.createFromAsset(getContext().getAssets(),"fonts/HelveticaWorld-Regular.ttf");
        name.setTypeface(FontManager.textRegularFont);
    }
    public View getView(){
        return view;
    }
    private int pxFromDp(final Context context, final int dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density);
    }
    /**
     * pxFromDp truncates while this method rounds. For example, 3 dp at density 2.625 is 7.875,
     * which gives 7 there and 8 here.
     */
    private int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((float)dp * density);
    }
}
