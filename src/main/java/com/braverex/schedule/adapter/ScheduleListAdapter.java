/*
 * Serves as the shared base for list adapters that show a device's schedule entries in a
 * swipe-menu list. Subclasses set the on/off label texts and implement getView. The adapter holds
 * the displayed schedule items, a parallel editList, and the device. For each row, editList
 * supplies the index passed to the schedule service when that row's enable switch changes. Helpers
 * build the XML item sent on that edit, find the schedule value for a device register, and format
 * the repeat description.
 */
package com.braverex.schedule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.swipemenulistview.BaseSwipeListAdapter;
import com.braverex.swipemenulistview.ContentViewWrapper;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceAir;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.braverex.sync.interfaces.device.DeviceScheduleValue;
import com.braverex.util.DatetimeConvert;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ScheduleListAdapter extends BaseSwipeListAdapter {
    /**
     * The on/off labels are left null here; each subclass constructor assigns them before any row
     * is drawn.
     */
    protected String onText;
    protected String offText;
    protected Context context;
    protected DeviceItem deviceItem;
    /**
     * This list is indexed by the same row position as deviceScheduleItems. Rows read
     * editList.get(position), so it needs at least as many entries as there are items.
     */
    protected ArrayList<EditList> editList;
    protected ArrayList<DeviceScheduleItem> deviceScheduleItems;

    public ScheduleListAdapter(Context context, ArrayList<DeviceScheduleItem> deviceScheduleItems,
                               ArrayList<EditList> editList, DeviceItem deviceItem) {
        this.context = context;
        this.deviceScheduleItems = deviceScheduleItems;
        this.editList = editList;
        this.deviceItem = deviceItem;
    }

    @Override
    public int getCount() {
        return deviceScheduleItems.size();
    }

    @Override
    public DeviceScheduleItem getItem(int position) {
        return deviceScheduleItems.get(position);
    }

    @Override
    public ContentViewWrapper getViewAndReusable(int position, View convertView, ViewGroup parent) {
        // This wraps whatever the subclass's getView returns and passes true for every position.
        View view = getView(position, convertView, parent);
        return new ContentViewWrapper(view, true);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so ids shift whenever items are inserted or removed.
        return position;
    }

    /**
     * Looks up a row's child views once and stores itself as the row's tag. Subclasses then
     * recover it from a recycled convertView instead of searching again.
     */
    protected class ViewHolder {
        protected RelativeLayout layout;
        protected SwitchButton enableSwitch;

        protected RelativeLayout firstTimeLayout;
        protected TextView firstTime;
        protected TextView amFirstTime;
        protected TextView firstState;
        protected TextView hyphen;
        protected TextView secondTime;
        protected TextView secondState;

        protected ImageView sensorState;

        protected TextView repeat;

        public ViewHolder(View view) {
            layout = (RelativeLayout) view.findViewById(R.id.layout);
            enableSwitch = (SwitchButton) view.findViewById(R.id.enableSwitch);

            firstTime = (TextView) view.findViewById(R.id.firstTime);
            amFirstTime = (TextView) view.findViewById(R.id.amFirstTime);
            firstState = (TextView) view.findViewById(R.id.firstState);
            hyphen = (TextView) view.findViewById(R.id.hyphen);
            secondTime = (TextView) view.findViewById(R.id.secondTime);
            secondState = (TextView) view.findViewById(R.id.secondState);

            sensorState = (ImageView) view.findViewById(R.id.sensorState);

            repeat = (TextView) view.findViewById(R.id.repeat);

            firstTimeLayout = (RelativeLayout) view.findViewById(R.id.firstTimeLayout);
            // The size_105 minimum width is applied only in 24-hour mode. In 12-hour mode the
            // layout keeps its natural width.
            int size105 = ApplicationService.context.getResources().getDimensionPixelSize(R.dimen.size_105);
            if (ApplicationService.is24h()) {
                firstTimeLayout.setMinimumWidth(size105);
            }

            firstTime.setTypeface(FontManager.displayThinFont);
            firstState.setTypeface(FontManager.textRegularFont);
            hyphen.setTypeface(FontManager.textRegularFont);
            secondTime.setTypeface(FontManager.textRegularFont);
            secondState.setTypeface(FontManager.textRegularFont);
            repeat.setTypeface(FontManager.textRegularFont);

            // Subclasses cast getTag() back to ViewHolder for recycled rows, so this tag must be
            // set on every inflated row.
            view.setTag(this);
        }
    }

    /**
     * Builds one <item> element from the row's stored begin, end and recurrence, the new enabled
     * state, the device's room id, and the sensor flag. Booleans become 1 or 0; for example,
     * switching on a row with no active sensor gives enable="1" sensor="0". Locale.US keeps the %d
     * digits ASCII.
     */
    protected String prepareSchedule(int position, boolean isCheck) {
        DeviceScheduleItem deviceScheduleItem = getItem(position);
        String xml = "<item begin=\"%s\" end=\"%s\" enable=\"%d\" recurrent=\"%s\" areaid=\"%s\" sensor=\"%d\"></item>";
        return String.format(Locale.US, xml, deviceScheduleItem.getBegin(),
                deviceScheduleItem.getEnd(), isCheck ? 1 : 0, deviceScheduleItem.getRecurrent(),
                deviceItem.getRoomID(), deviceScheduleItem.isActiveSensor() ? 1 : 0);
    }

    /**
     * Scans the item's values in order and returns the first whose register equals the device's
     * set register. It returns null when none match.
     */
    protected DeviceScheduleValue getDeviceScheduleValue(DeviceScheduleItem deviceScheduleItem) {
        for (int i = 0; i < deviceScheduleItem.getArrayValue().getCount(); i++) {
            DeviceScheduleValue deviceseScheduleValue = (DeviceScheduleValue) deviceScheduleItem
                    .getArrayValue().getAt(i);
            if (deviceseScheduleValue.getRegister() == deviceItem.getSetRegister()) {
                return deviceseScheduleValue;
            }
        }
        return null;
    }

    /**
     * This is the same scan, but it matches the power register and casts the device to DeviceAir.
     * It is therefore only usable when deviceItem is a DeviceAir; otherwise the cast throws.
     */
    protected DeviceScheduleValue getAirDeviceScheduleValue(DeviceScheduleItem deviceScheduleItem) {
        for (int i = 0; i < deviceScheduleItem.getArrayValue().getCount(); i++) {
            DeviceScheduleValue deviceseScheduleValue = (DeviceScheduleValue) deviceScheduleItem
                    .getArrayValue().getAt(i);
            if (deviceseScheduleValue.getRegister() == ((DeviceAir) deviceItem).getPowerRegister()) {
                return deviceseScheduleValue;
            }
        }
        return null;
    }

    /**
     * The type doubles as the language key for the localized label. "yearly" prefixes the date
     * formatted with "dd MMMM", "monthly" with "dd", and "weekly" with "EEEE", joined by ", ". Any
     * other type returns the label alone, so a weekly schedule reads as "<weekday>, <weekly
     * label>".
     */
    protected String getRepeat(String type, Calendar calendar) {
        String repeatAlways = ApplicationService.languageManager.getValue(type);
        switch (type) {
            case "yearly": {
                return String.format(Locale.US, "%s, %s", DatetimeConvert.getDatetime(calendar,
                        "dd MMMM", ""), repeatAlways);
            }
            case "monthly": {
                return String.format(Locale.US, "%s, %s", DatetimeConvert.getDatetime(calendar,
                        "dd", ""), repeatAlways);
            }
            case "weekly":
                return String.format(Locale.US, "%s, %s", DatetimeConvert.getDatetime(calendar,
                        "EEEE", ""), repeatAlways);
            default:
                return repeatAlways;
        }
    }
}
