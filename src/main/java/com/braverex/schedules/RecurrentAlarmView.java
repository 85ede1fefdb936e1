/*
 * Builds a picker for how often a schedule repeats by inflating a layout with five rows (once,
 * daily, weekly, monthly, yearly), each with a label and a mark image. init looks up the rows,
 * sets fonts and localized labels, shows the mark for the starting recurrence string and renders
 * the weekday list. setAction then installs click handlers that keep one mark visible and store
 * the chosen string, which getRecurrent returns. The weekday numbers in dayOfWeek are shown as
 * comma-separated names in the weekly row, but setDayOfWeek only swaps the list, so the text
 * changes only when loadDailyDetail runs again.
 */
package com.braverex.schedules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

/*
 * View for choosing how a schedule recurs (once, daily, weekly, monthly, yearly).
 */
public class RecurrentAlarmView extends View {
    /**
     * Current choice, read by getRecurrent; init turns any unknown starting value into "once", and
     * it must not be null because init switches on it and a String switch on null throws.
     */
    private String recurrent;

    /**
     * Inflated widget tree that holds all the rows; it is not a child of this View, so callers
     * must take it from getView and add it to their own layout.
     */
    private View view;

    private ImageView activeOnce;
    private TextView once;
    private View onceLayout;

    private ImageView activeDaily;
    private TextView daily;
    private View dailyLayout;

    private ImageView activeWeekly;
    private TextView weekly, dailyDetail;
    private View weeklyLayout;

    private ImageView activeYearly;
    private TextView yearly;
    private View yearlyLayout;

    private ImageView activeMonthly;
    private TextView monthly;
    private View monthlyLayout;

    /**
     * Private list that the constructor and setDayOfWeek fill by copying elements, but
     * getDayOfWeek hands out this same list, so a caller's edits change it directly.
     */
    private ArrayList<Integer> dayOfWeek;
    /**
     * Reused buffer for the weekday text, emptied at the start of every loadDailyDetail call.
     */
    private StringBuilder dailyDetailValue;

    public RecurrentAlarmView(Context context, String recurrent, ArrayList<Integer> day) {
        super(context);
        // recurrent and dayOfWeek must be set before init, because init switches on recurrent and
        // its loadDailyDetail call reads dayOfWeek.
        this.recurrent = recurrent;
        dayOfWeek = new ArrayList<>();
        dayOfWeek.addAll(day);
        // Inflated with a null root, so the tree is detached until a caller attaches the result of
        // getView.
        view = (((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
                .inflate(R.layout.recurrent_schedule_view, null);
        init();
        setAction();
    }

    public View getView() {
        return view;
    }

    public String getRecurrent() {
        return recurrent;
    }

    public void setDayOfWeek(ArrayList<Integer> dayOfWeek) {
        this.dayOfWeek.clear();
        this.dayOfWeek.addAll(dayOfWeek);
    }

    public ArrayList<Integer> getDayOfWeek() {
        return dayOfWeek;
    }

    private void init() {
        // Every row reuses the ids recurrent and enableSwitch, so each lookup starts from its own
        // row layout; searching from the root would return the same widget for every row.
        onceLayout = view.findViewById(R.id.oneLayout);
        once = onceLayout.findViewById(R.id.recurrent);
        activeOnce = onceLayout.findViewById(R.id.enableSwitch);

        dailyLayout = view.findViewById(R.id.dailyLayout);
        daily = dailyLayout.findViewById(R.id.recurrent);
        activeDaily = dailyLayout.findViewById(R.id.enableSwitch);

        weeklyLayout = view.findViewById(R.id.weeklyLayout);
        weekly = weeklyLayout.findViewById(R.id.recurrent);
        // Only the weekly row has a dailyDetail text, which loadDailyDetail fills.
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

        // Only the mark for the starting value is made visible here; the click handlers in
        // setAction later hide the other four.
        switch (recurrent) {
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
                // Example: a starting value of "hourly" or "" lands here and becomes "once", so
                // getRecurrent returns a known value even if the user never taps a row.
                recurrent = "once";
                activeOnce.setVisibility(View.VISIBLE);
                break;
        }
        loadDailyDetail();
    }

    /**
     * function load value detail cho weekly
     */
    public void loadDailyDetail() {
        // Clearing first keeps repeated calls from adding the names to the previous text.
        dailyDetailValue.setLength(0);
        for (int i = 0; i < dayOfWeek.size(); i++) {
            // Day numbers map 1 to Sunday through 7 to Saturday. Example: [2, 4, 9] gives the
            // monday_v2, wednesday_v2 and monday_v2 values joined by ", ", and the list becomes
            // [2, 4, 2]; duplicates are kept.
            switch (dayOfWeek.get(i)) {
                case 1:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("sunday_v2"));
                    break;
                case 2:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("monday_v2"));
                    break;
                case 3:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("tuesday_v2"));
                    break;
                case 4:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("wednesday_v2"));
                    break;
                case 5:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("thursday_v2"));
                    break;
                case 6:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("friday_v2"));
                    break;
                case 7:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("saturday_v2"));
                    break;
                default:
                    // replace an invalid day value with Monday
                    dayOfWeek.set(i, 2);
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("monday_v2"));
                    break;
            }
            // The separator goes only between names, so one day gives no comma and an empty list
            // gives empty text.
            if (i < dayOfWeek.size() - 1) {
                dailyDetailValue.append(", ");
            }
        }
        dailyDetail.setText(dailyDetailValue.toString());
    }

    /**
     * Each handler sets all five marks, showing its own and hiding the rest, so after any click
     * exactly one mark is visible and recurrent matches it.
     */
    private void setAction() {
        onceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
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
            public void onClick(View v) {
                activeOnce.setVisibility(View.INVISIBLE);
                activeDaily.setVisibility(View.INVISIBLE);
                activeWeekly.setVisibility(View.VISIBLE);
                activeMonthly.setVisibility(View.INVISIBLE);
                activeYearly.setVisibility(View.INVISIBLE);
                // recurrent is set before the message is queued, so whatever handles the message
                // sees "weekly" when it reads getRecurrent.
                recurrent = "weekly";
                // ask the activity to show the weekly detail
                ApplicationService.appHandler.sendEmptyMessage(538);
            }
        });

        monthlyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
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
