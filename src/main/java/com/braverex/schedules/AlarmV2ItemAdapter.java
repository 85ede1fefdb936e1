/*
 * Binds the schedule list for a RecyclerView: each row shows an alarm's times, name, repeat label
 * and enabled switch, and hides its divider on the last row. Each row sits in a swipe layout that
 * reveals a delete button. Toggling the switch sends the rebuilt schedule XML to the alarm
 * service's editSchedule, using the index from editLists at the same position. Tapping the row or
 * its delete button only posts a message with the position to the main schedules handler.
 * mItemManger, inherited from the swipe base class, tracks which rows are swiped open.
 */
package com.braverex.schedules;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.schedule.adapter.EditList;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.schedules.AlarmItem;
import com.braverex.sync.interfaces.schedules.DeviceAlarmItem;
import com.braverex.sync.network.Conversion;
import com.braverex.util.DatetimeConvert;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AlarmV2ItemAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<AlarmItem> alarmItems;
    /**
     * Must hold at least as many entries as alarmItems; a toggle on row i reads entry i for the
     * server index.
     */
    private ArrayList<EditList> editLists;

    /**
     * Same schedule template as the list adapter; the final %s holds the device elements.
     */
    private static final String SCHEDULE_INFO = "<item index=\"%d\" name=\"%s\" time=\"%s\" recurrent=\"%d\" days=\"%s\" start=\"%s\" stop=\"%s\" enable=\"%d\">%s</item>";
    private static final String DEVICE_INFO = "<device device=\"%s\" register=\"%d\" value=\"%d\" /> \n";

    public AlarmV2ItemAdapter(Context context, ArrayList<AlarmItem> _alarmItems, ArrayList<EditList> editLists) {
        this.context = context;
        this.alarmItems = _alarmItems;
        this.editLists = editLists;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.schedules_item, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        final AlarmItem alarmItem = alarmItems.get(position);

        String timeString = Conversion.getTimeFromDatetime(alarmItem.getTime());

        // Example: "9:05 PM" shows "9:05" with a visible "PM"; a single part, as in 24-hour time,
        // hides the suffix view.
        String[] timeSplit = timeString.split(" ");

        if (timeSplit.length == 1) {
            holder.firstTime.setText(timeSplit[0]);
            holder.amFirstTime.setVisibility(View.GONE);
        } else if (timeSplit.length > 1) {
            holder.firstTime.setText(timeSplit[0]);
            holder.amFirstTime.setText(timeSplit[1]);
            holder.amFirstTime.setVisibility(View.VISIBLE);
        }

        // Example: with 4 alarms only row 3 hides its divider. The check depends on the list size,
        // so after an item is appended the old last row shows no line until it is bound again.
        if (position == alarmItems.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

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

        // The listener is removed first, so setChecked on a reused holder cannot send a spurious
        // edit for the row it showed before.
        holder.enableSwitch.setOnCheckedChangeListener(null);
        holder.enableSwitch.setChecked(alarmItem.isEnable());
        // position is fixed at bind time, so rows must be rebound after items move for the toggle
        // to read the right editLists entry.
        holder.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ApplicationService.alarmService
                        .editSchedule(getScheduleData(editLists.get(position).getPosition(), alarmItem, b));
            }
        });

        holder.secondTime.setText(Conversion.getTimeFromDatetime(alarmItem.getStop()));

        holder.name.setText(alarmItem.getName());

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes every swiped-open row before posting the delete request.
                mItemManger.closeAllItems();
                Message msg = new Message();
                // Ask the schedules handler to delete the schedule at this position
                msg.what = SchedulesMainFragment.CONFIRM_DELETE_SCHEDULE;
                // The position is autoboxed, so the handler receives an Integer in obj.
                msg.obj = position;
                ApplicationService.mainSchedulesHandler.sendMessage(msg);
            }
        });

        // A tap on the row content goes through the same handler; unlike delete, it leaves any
        // open rows as they are.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                // Ask the schedules handler to open the schedule at this position
                msg.what = SchedulesMainFragment.EDIT_SCHEDULE;
                msg.obj = position;
                ApplicationService.mainSchedulesHandler.sendMessage(msg);
            }
        });

        // Registers this reused row with the swipe manager under the current position, so its open
        // or closed state follows the position rather than the holder.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        // Every alarm gets one row; editLists is not counted.
        return alarmItems.size();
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

        // Only the name is HTML-escaped; time, days, start and stop go into their attributes as
        // stored.
        String name = TextUtils.htmlEncode(alarmItem.getName());
        int recurrent = alarmItem.getRecurrent();
        String days = alarmItem.getDays();

        // Locale.US keeps the numbers in ASCII digits; enable is written as 1 or 0, e.g.
        // enable="0" when the switch is turned off.
        return String.format(Locale.US, SCHEDULE_INFO, alarmIndex, name, time, recurrent, days, start, stop, enable ? 1 : 0, getDivicesData(alarmItem));
    }

    /**
     * Update trang thai cac thiet bi da chon ra string
     *
     * @param alarmItem Bien luu id cac device
     * @return String trang thai device
     */
    private String getDivicesData(AlarmItem alarmItem) {
        // An alarm with no devices yields an empty string and therefore an item with an empty
        // body.
        String deviceInfo = "";
        for (DeviceAlarmItem di : alarmItem.getDeviceAlarmItems()) {
            // Each device adds one element ending in a space and a newline; e.g. two devices give
            // two lines.
            deviceInfo += String.format(Locale.US, DEVICE_INFO, di.getDevice(), di.getRegister(), di.getValue());
        }

        return deviceInfo;
    }

    /**
     * Codes 0 to 4 map to once, daily, weekly, monthly and yearly labels; any other code, negative
     * included, shows once.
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

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipeLayout;
    }

    /**
     * Holds a row's views; it is built once per inflated row, so font, width and label setup here
     * is not repeated on each bind.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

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

        protected TextView delete;
        protected TextView line;

        public ViewHolder(View view) {
            super(view);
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
            // itemView was set to view by super(view), so these lookups search the same tree as
            // the ones above.
            delete = (TextView) itemView.findViewById(R.id.delete);
            line = (TextView) itemView.findViewById(R.id.line);

            int width = ApplicationService.context.getResources().getDimensionPixelSize(R.dimen.size_105);

            // The 24-hour setting is read only when the holder is built; rows created earlier keep
            // their width if it changes.
            if (ApplicationService.is24h()) {
                firstTimeLayout.setMinimumWidth(width);
            }

            firstTime.setTypeface(FontManager.displayThinFont);
            name.setTypeface(FontManager.textRegularFont);
            hyphen.setTypeface(FontManager.textRegularFont);
            secondTime.setTypeface(FontManager.textRegularFont);
            secondState.setTypeface(FontManager.textRegularFont);
            repeat.setTypeface(FontManager.textRegularFont);
            delete.setTypeface(FontManager.textRegularFont);

            // The delete label is localized once per holder, not on each bind.
            delete.setText(ApplicationService.languageManager.getValue("delete"));

            view.setTag(this);
        }
    }
}
