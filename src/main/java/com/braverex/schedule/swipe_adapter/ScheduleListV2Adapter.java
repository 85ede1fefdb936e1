/*
 * Base adapter holding the schedule list, its edit mapping, the device, and the on and off labels
 * that subclasses fill in and render. Its own onCreateViewHolder returns null,
 * getSwipeLayoutResourceId returns 0 and onBindViewHolder does nothing, so a concrete subclass
 * must override them before the adapter is used. Shared helpers build the XML item sent when a
 * schedule's enable flag changes, find a schedule value by register, and compose the repeat text.
 * The inner ViewHolder looks up every row view and applies fonts once per row.
 */
package com.braverex.schedule.swipe_adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.schedule.adapter.EditList;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceAir;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.braverex.sync.interfaces.device.DeviceScheduleValue;
import com.braverex.util.DatetimeConvert;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ScheduleListV2Adapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected ArrayList<DeviceScheduleItem> deviceScheduleItems;
    protected ArrayList<EditList> editList;
    protected DeviceItem deviceItem;
    /**
     * Null until a subclass constructor assigns them from the language manager.
     */
    protected String onText = null;
    protected String offText = null;

    public ScheduleListV2Adapter(Context context, ArrayList<DeviceScheduleItem> deviceScheduleItems, ArrayList<EditList> editList, DeviceItem deviceItem) {
        this.context = context;
        this.deviceScheduleItems = deviceScheduleItems;
        this.editList = editList;
        this.deviceItem = deviceItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id changes when rows above it are removed.
        return i;
    }

    @Override
    public int getItemCount() {
        return deviceScheduleItems.size();
    }

    public DeviceScheduleItem getItem(int position) {
        return deviceScheduleItems.get(position);
    }

    protected String prepareSchedule(int i, boolean isEnable) {
        DeviceScheduleItem schedule = getItem(i);
        // Locale.US keeps the %d flags as ASCII digits. Enabling a schedule produces enable="1",
        // and sensor is 1 only when isActiveSensor is true. Begin, end and recurrent are copied
        // from the schedule, and areaid comes from the device's room.
        return String.format(Locale.US, "<item begin=\"%s\" end=\"%s\" enable=\"%d\" recurrent=\"%s\" areaid=\"%s\" sensor=\"%d\"></item>",
                schedule.getBegin(), schedule.getEnd(), isEnable ? 1 : 0, schedule.getRecurrent(), deviceItem.getRoomID(), schedule.isActiveSensor() ? 1 : 0);
    }

    /**
     * Returns the first value for the device's set register, or null when the schedule has none,
     * so callers must handle null.
     */
    protected DeviceScheduleValue getDeviceScheduleValue(DeviceScheduleItem deviceScheduleItem) {
        for (int i = 0; i < deviceScheduleItem.getArrayValue().getCount(); i++) {
            DeviceScheduleValue deviceScheduleValue = (DeviceScheduleValue) deviceScheduleItem.getArrayValue().getAt(i);
            if (deviceScheduleValue.getRegister() == deviceItem.getSetRegister()) {
                return deviceScheduleValue;
            }
        }
        return null;
    }

    /**
     * Runs the same search keyed by the power register. deviceItem must be a DeviceAir, or the
     * cast throws ClassCastException.
     */
    protected DeviceScheduleValue getAirDeviceScheduleValue(DeviceScheduleItem deviceScheduleItem) {
        for (int i = 0; i < deviceScheduleItem.getArrayValue().getCount(); i++) {
            DeviceScheduleValue deviceScheduleValue = (DeviceScheduleValue) deviceScheduleItem.getArrayValue().getAt(i);
            if (deviceScheduleValue.getRegister() == ((DeviceAir) deviceItem).getPowerRegister()) {
                return deviceScheduleValue;
            }
        }
        return null;
    }

    /**
     * The localized text for the repeat key is appended to a date part chosen by that key. Weekly
     * adds the weekday name, yearly a day and month such as "05 March", and monthly only the day
     * number. Any other key returns the localized text alone. repeat must not be null, because a
     * switch on a null string throws NullPointerException.
     */
    protected String getRepeat(String repeat, Calendar calendar) {
        String inform = ApplicationService.languageManager.getValue(repeat);
        switch (repeat) {
            case "weekly":
                return String.format(Locale.US, "%s, %s", DatetimeConvert.getDatetime(calendar, "EEEE", ""), inform);
            case "yearly":
                return String.format(Locale.US, "%s, %s", DatetimeConvert.getDatetime(calendar, "dd MMMM", ""), inform);
            case "monthly":
                return String.format(Locale.US, "%s, %s", DatetimeConvert.getDatetime(calendar, "dd", ""), inform);
            default:
                return inform;
        }
    }

    /**
     * Looks up every view of a schedule row once, so binding only sets text, colors, visibility
     * and listeners.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView line;
        protected TextView repeat;
        protected TextView firstTime;
        protected TextView amFirstTime;
        protected TextView hyphen;
        protected TextView secondTime;
        protected TextView firstState;
        protected TextView secondState;
        protected TextView delete;
        protected SwitchButton enableSwitch;
        protected RelativeLayout layout;
        protected ImageView sensorState;
        protected RelativeLayout firstTimeLayout;

        public ViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.layout);
            enableSwitch = v.findViewById(R.id.enableSwitch);
            firstTime = v.findViewById(R.id.firstTime);
            amFirstTime = v.findViewById(R.id.amFirstTime);
            firstState = v.findViewById(R.id.firstState);
            hyphen = v.findViewById(R.id.hyphen);
            secondTime = v.findViewById(R.id.secondTime);
            secondState = v.findViewById(R.id.secondState);
            sensorState = v.findViewById(R.id.sensorState);
            repeat = v.findViewById(R.id.repeat);

            firstTimeLayout = v.findViewById(R.id.firstTimeLayout);

            line = v.findViewById(R.id.line);
            delete = v.findViewById(R.id.delete);

            // Only in 24-hour mode does the time column get a minimum width from the size_105
            // dimension; otherwise it keeps its layout width.
            int size106 = ApplicationService.context.getResources().getDimensionPixelSize(R.dimen.size_105);
            if (ApplicationService.is24h()) {
                firstTimeLayout.setMinimumWidth(size106);
            }

            firstTime.setTypeface(FontManager.displayThinFont);
            firstState.setTypeface(FontManager.textRegularFont);
            hyphen.setTypeface(FontManager.textRegularFont);
            secondTime.setTypeface(FontManager.textRegularFont);
            secondState.setTypeface(FontManager.textRegularFont);
            repeat.setTypeface(FontManager.textRegularFont);
            delete.setTypeface(FontManager.textRegularFont);

            // The delete label is localized once here rather than on each bind.
            delete.setText(ApplicationService.languageManager.getValue("delete"));
            v.setTag(this);
        }
    }
}
