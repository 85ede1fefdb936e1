/*
 * Builds the repeat-mode picker for a schedule. One of five rows (once, daily, weekly, monthly,
 * yearly) is marked by its enableSwitch image, and the chosen mode is kept as a string for
 * getRecurrent. The class extends View, but its content is a separately inflated layout that
 * callers get through getView. Picking weekly posts SHOW_WEEKLY_DETAIL to the app handler. The
 * chosen days are then passed back with setDayOfWeek and shown in the weekly row by
 * loadDailyDetail.
 */
package com.braverex.musicv2.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

// class của dialog optionRecurrentScheduleView
public class RecurrentScheduleView extends View {
    /**
     * After construction this holds one of the five mode strings, because init maps any other
     * value to "once". A null value makes the string switch in init throw NullPointerException.
     */
    private String recurrent;
    /**
     * Day numbers 0 to 6, with 0 for Sunday and 1 for Monday. The constructor copies them, so
     * edits here do not reach the caller's list.
     */
    private ArrayList<Integer> dayOfWeek;
    private View view;
    private View onceLayout;
    private TextView once;
    private ImageView activeOnce;
    private View dailyLayout;
    private TextView daily;
    private ImageView activeDaily;
    private View weeklyLayout;
    private TextView weekly;
    private TextView dailyDetail;
    /**
     * Reused on each call to loadDailyDetail.
     */
    private StringBuilder dailyDetailValue;
    private ImageView activeWeekly;
    private View monthlyLayout;
    private TextView monthly;
    private ImageView activeMonthly;
    private View yearlyLayout;
    private TextView yearly;
    private ImageView activeYearly;

    public RecurrentScheduleView(Context context, String recurrent, ArrayList<Integer> dayOfWeek) {
        super(context);
        this.recurrent = recurrent;
        this.dayOfWeek = new ArrayList<>();
        this.dayOfWeek.addAll(dayOfWeek);
        // Inflated with no parent, so callers must add getView() to a container themselves.
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recurrent_schedule_view, null);
        init();
        setAction();
    }

    public View getView() {
        return view;
    }

    public String getRecurrent() {
        return recurrent;
    }

    /**
     * Replaces the days but does not refresh the text; call loadDailyDetail afterwards.
     */
    public void setDayOfWeek(ArrayList<Integer> dayOfWeek) {
        this.dayOfWeek.clear();
        this.dayOfWeek.addAll(dayOfWeek);
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this view's days.
     */
    public ArrayList<Integer> getDayOfWeek() {
        return dayOfWeek;
    }

    private void init(){
        // Every row uses the same child ids, so children are looked up inside their row, not from
        // the root view.
        onceLayout = view.findViewById(R.id.oneLayout);
        once = onceLayout.findViewById(R.id.recurrent);
        activeOnce = onceLayout.findViewById(R.id.enableSwitch);

        dailyLayout = view.findViewById(R.id.dailyLayout);
        daily = dailyLayout.findViewById(R.id.recurrent);
        activeDaily = dailyLayout.findViewById(R.id.enableSwitch);

        weeklyLayout = view.findViewById(R.id.weeklyLayout);
        weekly = weeklyLayout.findViewById(R.id.recurrent);
        // The day summary text is read from the weekly row.
        dailyDetail = weeklyLayout.findViewById(R.id.dailyDetail);
        activeWeekly = weeklyLayout.findViewById(R.id.enableSwitch);

        monthlyLayout = view.findViewById(R.id.monthlyLayout);
        monthly = monthlyLayout.findViewById(R.id.recurrent);
        activeMonthly = monthlyLayout.findViewById(R.id.enableSwitch);

        yearlyLayout = view.findViewById(R.id.yearlyLayout);
        yearly = yearlyLayout.findViewById(R.id.recurrent);
        activeYearly = yearlyLayout.findViewById(R.id.enableSwitch);

        once.setTypeface(FontManager.textRegularFont);
        daily.setTypeface(FontManager.textRegularFont);
        monthly.setTypeface(FontManager.textRegularFont);
        weekly.setTypeface(FontManager.textRegularFont);
        yearly.setTypeface(FontManager.textRegularFont);

        once.setText(ApplicationService.languageManager.getValue("once"));
        daily.setText(ApplicationService.languageManager.getValue("daily"));
        monthly.setText(ApplicationService.languageManager.getValue("monthly"));
        weekly.setText(ApplicationService.languageManager.getValue("weekly"));
        yearly.setText(ApplicationService.languageManager.getValue("yearly"));
        dailyDetailValue = new StringBuilder();
        // Only the matching marker is made visible; the other four keep the visibility set in the
        // layout.
        switch (recurrent){
            case "once":
                activeOnce.setVisibility(View.VISIBLE);
                break;
            case "daily":
                activeDaily.setVisibility(View.VISIBLE);
                break;
            case "weekly":
                activeWeekly.setVisibility(View.VISIBLE);
                break;
            case "monthly":
                activeMonthly.setVisibility(View.VISIBLE);
                break;
            case "yearly":
                activeYearly.setVisibility(View.VISIBLE);
                break;
            default:
                recurrent = "once";
                activeOnce.setVisibility(View.VISIBLE);
                break;
        }
        loadDailyDetail();
    }

    public void loadDailyDetail(){
        // Empties the previous summary so repeated calls do not append to it.
        dailyDetailValue.setLength(0);
        // Builds the summary in list order, keeping duplicates. For days [1, 3, 0] it shows the
        // monday_v2, wednesday_v2 and sunday_v2 texts joined by ", ", and an empty list gives
        // empty text.
        for (int i = 0 ; i<dayOfWeek.size() ; i++){
            switch (dayOfWeek.get(i)){
                case 1:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("monday_v2"));
                    break;
                case 2:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("tuesday_v2"));
                    break;
                case 3:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("wednesday_v2"));
                    break;
                case 4:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("thursday_v2"));
                    break;
                case 5:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("friday_v2"));
                    break;
                case 6:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("saturday_v2"));
                    break;
                case 0:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("sunday_v2"));
                    break;
                default:
                    // giá trị ngày không hợp lệ được thay bằng thứ hai
                    dayOfWeek.set(i,1);
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("monday_v2"));
                    break;
            }
            // The separator is skipped after the last entry, so there is no trailing comma.
            if(i<dayOfWeek.size()-1) {
                dailyDetailValue.append(", ");
            }
        }
        dailyDetail.setText(dailyDetailValue.toString());
    }

    private void setAction(){
        onceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Markers are hidden with INVISIBLE rather than GONE, so each row keeps its size
                // when deselected.
                activeOnce.setVisibility(View.VISIBLE);
                activeDaily.setVisibility(View.INVISIBLE);
                activeWeekly.setVisibility(View.INVISIBLE);
                activeMonthly.setVisibility(View.INVISIBLE);
                activeYearly.setVisibility(View.INVISIBLE);
                recurrent = "once";
            }
        });
        dailyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activeOnce.setVisibility(View.INVISIBLE);
                activeDaily.setVisibility(View.VISIBLE);
                activeWeekly.setVisibility(View.INVISIBLE);
                activeMonthly.setVisibility(View.INVISIBLE);
                activeYearly.setVisibility(View.INVISIBLE);
                recurrent = "daily";
            }
        });
        weeklyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activeOnce.setVisibility(View.INVISIBLE);
                activeDaily.setVisibility(View.INVISIBLE);
                activeWeekly.setVisibility(View.VISIBLE);
                activeMonthly.setVisibility(View.INVISIBLE);
                activeYearly.setVisibility(View.INVISIBLE);
                recurrent = "weekly";
                // Only the weekly row posts a message; its day list is not changed here.
                ApplicationService.appHandler.sendEmptyMessage(Constant.SHOW_WEEKLY_DETAIL);
            }
        });
        monthlyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activeOnce.setVisibility(View.INVISIBLE);
                activeDaily.setVisibility(View.INVISIBLE);
                activeWeekly.setVisibility(View.INVISIBLE);
                activeMonthly.setVisibility(View.VISIBLE);
                activeYearly.setVisibility(View.INVISIBLE);
                recurrent = "monthly";
            }
        });
        yearlyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activeOnce.setVisibility(View.INVISIBLE);
                activeDaily.setVisibility(View.INVISIBLE);
                activeWeekly.setVisibility(View.INVISIBLE);
                activeMonthly.setVisibility(View.INVISIBLE);
                activeYearly.setVisibility(View.VISIBLE);
                recurrent = "yearly";
            }
        });
    }
}
