/*
 * Feeds a swipe list with one row per alarm, showing its start and stop times, name, repeat label
 * and enabled state. Rows are recycled through a ViewHolder kept in the view's tag. Toggling a
 * row's switch rebuilds the whole schedule as an XML item string, with its devices nested inside,
 * and passes it to the alarm service's editSchedule. The index sent comes from the editLists entry
 * at the same position, so the two lists must stay aligned.
 */
package com.braverex.schedules;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.schedule.adapter.EditList;
import com.braverex.swipemenulistview.BaseSwipeListAdapter;
import com.braverex.swipemenulistview.ContentViewWrapper;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.schedules.AlarmItem;
import com.braverex.sync.interfaces.schedules.DeviceAlarmItem;
import com.braverex.sync.network.Conversion;
import com.braverex.util.DatetimeConvert;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AlarmItemAdapter extends BaseSwipeListAdapter {

    /**
     * The caller's list is stored by reference and read by position, so changes the caller makes
     * appear when rows are next bound.
     */
    private ArrayList<AlarmItem> alarmItems;
    /**
     * Parallel to alarmItems: entry i supplies the server index for alarm i when its switch is
     * toggled.
     */
    private ArrayList<EditList> editLists;
    private Context context;

    /**
     * One schedule element; the final %s receives the concatenated device elements as the item
     * body.
     */
    private static final String SCHEDULE_INFO = "<item index=\"%d\" name=\"%s\" time=\"%s\" recurrent=\"%d\" days=\"%s\" start=\"%s\" stop=\"%s\" enable=\"%d\">%s</item>";
    /**
     * One device element; each ends with a space and a newline, which end up inside the item body.
     */
    private static final String DEVICE_INFO = "<device device=\"%s\" register=\"%d\" value=\"%d\" /> \n";

    public AlarmItemAdapter(Context context, ArrayList<AlarmItem> alarmItems, ArrayList<EditList> editLists) {
        this.context = context;
        this.alarmItems = alarmItems;
        this.editLists = editLists;
    }

    @Override
    public int getCount() {
        return alarmItems.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the alarm, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means there is nothing to recycle, so a row is inflated; the ViewHolder
        // constructor stores itself as the tag that the else branch reads back.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.schedules_item, parent, false);

            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final AlarmItem alarmItem = alarmItems.get(position);

        String timeString = Conversion.getTimeFromDatetime(alarmItem.getTime());

        // Example: a string such as "7:30 AM" splits into "7:30" and "AM" and shows the suffix;
        // "19:30" gives one part and hides it. An empty string also gives one part.
        String[] timeSplit = timeString.split(" ");

        if (timeSplit.length == 1) {
            holder.firstTime.setText(timeSplit[0]);
            holder.amFirstTime.setVisibility(View.GONE);
        } else if (timeSplit.length > 1) {
            holder.firstTime.setText(timeSplit[0]);
            holder.amFirstTime.setText(timeSplit[1]);
            holder.amFirstTime.setVisibility(View.VISIBLE);
        }

        // Disabled alarms stay in the list but are dimmed to half opacity.
        if (alarmItem.isEnable()) {
            holder.layout.setAlpha(1.0f);
        } else {
            holder.layout.setAlpha(0.5f);
        }

        String repeat = getRepeat(
                alarmItem.getRecurrent(),
                DatetimeConvert.stringToDate(alarmItem.getTime())
        );
        holder.repeat.setText(repeat);

        // The old listener is cleared before setChecked, so binding a recycled row cannot fire the
        // previous row's listener and send an edit to the server.
        holder.enableSwitch.setOnCheckedChangeListener(null);
        holder.enableSwitch.setChecked(alarmItem.isEnable());
        // The listener keeps the position and alarmItem from this bind; b is the new checked
        // state, and the whole schedule is resent with only enable changed.
        holder.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ApplicationService.alarmService
                        .editSchedule(getScheduleData(editLists.get(position).getPosition(), alarmItem, b));
            }
        });

        holder.secondTime.setText(Conversion.getTimeFromDatetime(alarmItem.getStop()));

        holder.name.setText(alarmItem.getName());
        return view;
    }

    @Override
    public ContentViewWrapper getViewAndReusable(int position, View reusableView, ViewGroup parent) {
        return new ContentViewWrapper(getView(position, reusableView, parent), true);
    }

    /**
     * Tao 1 schedule dạng string bao gom index, name, time, recurrent, days, start, stop, enable
     *
     * @param alarmIndex: Index lich tu server
     * @param alarmItem:  Bien luu id cac thiet bi da chon, update trang thai cho cac thiet bi do
     * @return String len server
     */

    private String getScheduleData(int alarmIndex, AlarmItem alarmItem, boolean enable) {
        String time = alarmItem.getTime();
        String start = alarmItem.getStart();
        String stop = alarmItem.getStop();

        // Only the name is HTML-escaped, so quotes or ampersands in it cannot break its attribute;
        // the other fields are inserted as stored.
        String name = TextUtils.htmlEncode(alarmItem.getName());
        int recurrent = alarmItem.getRecurrent();
        String days = alarmItem.getDays();

        // Locale.US keeps the %d digits in ASCII whatever the device locale, and enable becomes 1
        // or 0. Example: index 3, enabled, one device gives <item index="3" ... enable="1"> with
        // that device element inside </item>.
        return String.format(Locale.US, SCHEDULE_INFO, alarmIndex, name, time, recurrent, days, start, stop, enable ? 1 : 0, getDivicesData(alarmItem));
    }

    /**
     * Update trang thai cac thiet bi da chon ra string
     *
     * @param alarmItem Bien luu id cac device
     * @return String trang thai device
     */
    private String getDivicesData(AlarmItem alarmItem) {
        // Starts empty, so an alarm with no devices produces an item with an empty body.
        String deviceInfo = "";
        for (DeviceAlarmItem di : alarmItem.getDeviceAlarmItems()) {
            // Example: device "A1", register 2, value 1 appends <device device="A1" register="2"
            // value="1" /> followed by a space and a newline.
            deviceInfo += String.format(Locale.US, DEVICE_INFO, di.getDevice(), di.getRegister(), di.getValue());
        }

        return deviceInfo;
    }

    /**
     * Maps the recurrent code to a localized label: 0 once, 1 daily, 2 weekly, 3 monthly, 4
     * yearly; any other code falls back to once.
     */
    protected String getRepeat(int recurrent, Calendar calendar) {
        String result = "";
        switch (recurrent) {
            case 0:
                result = ApplicationService.languageManager.getValue("once");
                break;
            case 1:
                result = ApplicationService.languageManager.getValue("daily");
                break;
            case 2:
                result = ApplicationService.languageManager.getValue("weekly");
                break;
            case 3:
                result = ApplicationService.languageManager.getValue("monthly");
                break;
            case 4:
                result = ApplicationService.languageManager.getValue("yearly");
                break;
            default:
                result = ApplicationService.languageManager.getValue("once");
                break;
        }

        return result;
    }


    /**
     * Caches a row's child views so recycled rows skip the lookups; it is created once per
     * inflated row, so everything set in its constructor applies for that row's whole life.
     */
    protected class ViewHolder {

        protected RelativeLayout layout;

        protected RelativeLayout firstTimeLayout;
        protected TextView firstTime;
        protected TextView amFirstTime;

        protected TextView name;

        protected TextView hyphen;
        protected TextView secondTime;
        protected TextView secondState;

        protected SwitchButton enableSwitch;

        protected TextView repeat;

        public ViewHolder(View view) {
            layout = (RelativeLayout) view.findViewById(R.id.layout);
            enableSwitch = (SwitchButton) view.findViewById(R.id.enableSwitch);
            firstTime = (TextView) view.findViewById(R.id.firstTime);
            amFirstTime = (TextView) view.findViewById(R.id.amFirstTime);
            name = (TextView) view.findViewById(R.id.name);
            hyphen = (TextView) view.findViewById(R.id.hyphen);
            secondTime = (TextView) view.findViewById(R.id.secondTime);
            secondState = (TextView) view.findViewById(R.id.secondState);
            repeat = (TextView) view.findViewById(R.id.repeat);
            firstTimeLayout = (RelativeLayout) view.findViewById(R.id.firstTimeLayout);

            // The 24-hour setting is read only when the holder is built, so a change to it affects
            // only rows inflated afterwards.
            int width = ApplicationService.context.getResources().getDimensionPixelSize(R.dimen.size_105);

            if (ApplicationService.is24h()) {
                firstTimeLayout.setMinimumWidth(width);
            }

            firstTime.setTypeface(FontManager.displayThinFont);
            name.setTypeface(FontManager.textRegularFont);
            hyphen.setTypeface(FontManager.textRegularFont);
            secondTime.setTypeface(FontManager.textRegularFont);
            secondState.setTypeface(FontManager.textRegularFont);
            repeat.setTypeface(FontManager.textRegularFont);

            // Storing the holder as the tag is what lets getView find it again for a recycled row.
            view.setTag(this);
        }
    }
}
