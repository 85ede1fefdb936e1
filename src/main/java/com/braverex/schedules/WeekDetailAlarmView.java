/*
 * Shows a seven-row weekday picker for an alarm and keeps a sorted list of chosen days in step
 * with it. The constructor copies the given days, inflates the layout, labels each row through the
 * language manager and lights the indicators for the chosen days, then gives each row a click
 * listener. A tap flips that day's flag and either inserts the day into the list at its sorted
 * position or removes it, and it marks the selection as changed. The per-day flags, the indicator
 * images and the list are shared state: loadDayOfWeek rebuilds the flags and indicators from the
 * list, and the listeners update one day at a time.
 */
package com.braverex.schedules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

public class WeekDetailAlarmView extends View {

    private View view;
    /**
     * Per-day selection flags, Sunday first. Each must match whether that day's value (1 for
     * Sunday up to 7 for Saturday) is in dayOfWeek, because a listener chooses between insert and
     * remove from its flag alone.
     */
    private boolean isSunday;
    private boolean isMonday;
    private boolean isTuesday;
    private boolean isWednesday;
    private boolean isThursday;
    private boolean isFriday;
    private boolean isSaturday;
    /**
     * Becomes true on any tap, even one whose deselect is refused, and stays true; neither
     * loadDayOfWeek nor setDayOfWeek clears it.
     */
    private boolean isSelectChange = false;
    private TextView sunday, monday, tuesday, wednesday, thursday, friday, saturday;

    // Selected days, sorted ascending: 1 = Sunday ... 7 = Saturday.
    private ArrayList<Integer> dayOfWeek;
    private ImageView activeSunday, activeMonday, activeTuesday, activeWednesday, activeThursday, activeFriday, activeSaturday;
    private View sundayLayout, mondayLayout, tuesdayLayout, wednesdayLayout, thursdayLayout, fridayLayout, saturdayLayout;

    /**
     * The list is copied before init because init ends in loadDayOfWeek, which reads it. setAction
     * comes last because it attaches listeners to the row layouts that init looks up.
     */
    public WeekDetailAlarmView(Context context,
                               ArrayList<Integer> dayOfWeek) {
        super(context);
        this.dayOfWeek = new ArrayList<Integer>();
        this.dayOfWeek.addAll(dayOfWeek);
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout_ attributes on the layout's root element are not applied
        // until the caller adds the view to a parent.
        view = layoutInflater.inflate(R.layout.weekly_detail_view, null);
        init();
        setAction();
    }

    /**
     * Returns the inflated layout holding the seven rows. The indicators and click listeners live
     * in it, not in this View itself.
     */
    public View getView() {
        return view;
    }

    /**
     * Returns the live list. Selecting a day replaces the field with a new list, so a reference
     * taken earlier stops reflecting later selections; call this again after user changes.
     */
    public ArrayList<Integer> getDayOfWeek() {
        return dayOfWeek;
    }

    /**
     * Copies into the existing list but does not touch the flags or indicators; call loadDayOfWeek
     * afterwards to show the new days.
     */
    public void setDayOfWeek(ArrayList dayOfWeek) {
        this.dayOfWeek.clear();
        this.dayOfWeek.addAll(dayOfWeek);
    }

    /**
     * First hides every indicator and clears every flag, then turns on one day per list entry, so
     * days absent from the list end up unselected.
     */
    public void loadDayOfWeek() {
        isSunday = false;
        isMonday = false;
        isTuesday = false;
        isWednesday = false;
        isThursday = false;
        isFriday = false;
        isSaturday = false;
        activeSunday.setVisibility(View.GONE);
        activeMonday.setVisibility(View.GONE);
        activeTuesday.setVisibility(View.GONE);
        activeWednesday.setVisibility(View.GONE);
        activeThursday.setVisibility(View.GONE);
        activeFriday.setVisibility(View.GONE);
        activeSaturday.setVisibility(View.GONE);
        for (int i = 0; i < dayOfWeek.size(); i++) {
            // Shifts the stored 1 to 7 range to cases 0 to 6; for example a stored 4 gives case 3,
            // which is Wednesday.
            switch (dayOfWeek.get(i) - 1) {
                case 0:
                    activeSunday.setVisibility(View.VISIBLE);
                    isSunday = true;
                    break;
                case 1:
                    activeMonday.setVisibility(View.VISIBLE);
                    isMonday = true;
                    break;
                case 2:
                    activeTuesday.setVisibility(View.VISIBLE);
                    isTuesday = true;
                    break;
                case 3:
                    activeWednesday.setVisibility(View.VISIBLE);
                    isWednesday = true;
                    break;
                case 4:
                    activeThursday.setVisibility(View.VISIBLE);
                    isThursday = true;
                    break;
                case 5:
                    activeFriday.setVisibility(View.VISIBLE);
                    isFriday = true;
                    break;
                case 6:
                    activeSaturday.setVisibility(View.VISIBLE);
                    isSaturday = true;
                    break;

                // Writing 2 back keeps the list in agreement with the Monday flag; a stored 0 or
                // 8, for example, becomes 2.
                default:
                    // an invalid day value becomes Monday
                    dayOfWeek.set(i, 2);
                    isMonday = true;
                    activeMonday.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    public boolean isSelectChange() {
        return isSelectChange;
    }

    /**
     * Every row reuses the ids recurrent and enableSwitch, so each lookup is made inside its row
     * layout; a lookup on the whole view would return only the first matching row.
     */
    private void init() {
        sundayLayout = view.findViewById(R.id.sundayLayout);
        sunday = (TextView) sundayLayout.findViewById(R.id.recurrent);
        activeSunday = (ImageView) sundayLayout.findViewById(R.id.enableSwitch);
        mondayLayout = view.findViewById(R.id.mondayLayout);
        monday = (TextView) mondayLayout.findViewById(R.id.recurrent);
        activeMonday = (ImageView) mondayLayout.findViewById(R.id.enableSwitch);
        tuesdayLayout = view.findViewById(R.id.tuesdayLayout);
        tuesday = (TextView) tuesdayLayout.findViewById(R.id.recurrent);
        activeTuesday = (ImageView) tuesdayLayout.findViewById(R.id.enableSwitch);
        wednesdayLayout = view.findViewById(R.id.wednesdayLayout);
        wednesday = (TextView) wednesdayLayout.findViewById(R.id.recurrent);
        activeWednesday = (ImageView) wednesdayLayout.findViewById(R.id.enableSwitch);
        thursdayLayout = view.findViewById(R.id.thursdayLayout);
        thursday = (TextView) thursdayLayout.findViewById(R.id.recurrent);
        activeThursday = (ImageView) thursdayLayout.findViewById(R.id.enableSwitch);
        fridayLayout = view.findViewById(R.id.fridayLayout);
        friday = (TextView) fridayLayout.findViewById(R.id.recurrent);
        activeFriday = (ImageView) fridayLayout.findViewById(R.id.enableSwitch);
        saturdayLayout = view.findViewById(R.id.saturdayLayout);
        saturday = (TextView) saturdayLayout.findViewById(R.id.recurrent);
        activeSaturday = (ImageView) saturdayLayout.findViewById(R.id.enableSwitch);

        // Each label comes from the language manager by a lowercase English day-name key.
        sunday.setText(ApplicationService.languageManager.getValue("sunday"));
        monday.setText(ApplicationService.languageManager.getValue("monday"));
        tuesday.setText(ApplicationService.languageManager.getValue("tuesday"));
        wednesday.setText(ApplicationService.languageManager.getValue("wednesday"));
        thursday.setText(ApplicationService.languageManager.getValue("thursday"));
        friday.setText(ApplicationService.languageManager.getValue("friday"));
        saturday.setText(ApplicationService.languageManager.getValue("saturday"));
        // Runs after the lookups above, since it sets the indicator images found there.
        loadDayOfWeek();
    }

    /**
     * All seven listeners follow one pattern. The value passed to adDayofWeek is zero-based
     * (Sunday 0) and is stored plus one, while removal uses the stored one-based value directly.
     */
    private void setAction() {
        sundayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isSunday = !isSunday;
                isSelectChange = true;
                if (isSunday) {
                    // Sunday is passed as 0 and stored as 1.
                    Integer dayValue = 0;
                    // The field now points to the new sorted list returned here.
                    dayOfWeek = adDayofWeek(dayOfWeek, dayValue);
                    activeSunday.setVisibility(View.VISIBLE);
                } else {
                    // The last selected day cannot be deselected
                    if (dayOfWeek.size() > 1) {
                        Integer dayValue = 1;
                        // Because dayValue is an Integer, this calls remove(Object) and deletes
                        // the entry equal to 1. With an int it would call remove(int) and delete
                        // by index instead.
                        dayOfWeek.remove(dayValue);
                        // INVISIBLE keeps the indicator's space in the row, unlike the GONE used
                        // by loadDayOfWeek.
                        activeSunday.setVisibility(View.INVISIBLE);
                    } else {
                        // Restores the flag so the only remaining day stays selected, matching the
                        // unchanged list and indicator.
                        isSunday = !isSunday;
                    }
                }
            }
        });


        mondayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isMonday = !isMonday;
                isSelectChange = true;
                if (isMonday) {
                    Integer dayValue = 1;
                    // Monday is passed as 1 and stored as 2.
                    dayOfWeek = adDayofWeek(dayOfWeek, dayValue);
                    activeMonday.setVisibility(View.VISIBLE);
                } else {
                    if (dayOfWeek.size() > 1) {
                        Integer dayValue = 2;
                        // The boxed value 2 removes Monday by value, not the element at index 2.
                        dayOfWeek.remove(dayValue);
                        activeMonday.setVisibility(View.INVISIBLE);
                    } else {
                        isMonday = !isMonday;
                    }
                }
            }
        });


        tuesdayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isTuesday = !isTuesday;
                isSelectChange = true;
                if (isTuesday) {
                    Integer dayValue = 2;
                    // Tuesday is passed as 2 and stored as 3.
                    dayOfWeek = adDayofWeek(dayOfWeek, dayValue);
                    activeTuesday.setVisibility(View.VISIBLE);
                } else {
                    if (dayOfWeek.size() > 1) {
                        Integer dayValue = 3;
                        dayOfWeek.remove(dayValue);
                        activeTuesday.setVisibility(View.INVISIBLE);
                    } else {
                        isTuesday = !isTuesday;
                    }
                }

            }
        });


        wednesdayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isWednesday = !isWednesday;
                isSelectChange = true;
                if (isWednesday) {
                    Integer dayValue = 3;
                    dayOfWeek = adDayofWeek(dayOfWeek, dayValue);
                    activeWednesday.setVisibility(View.VISIBLE);
                } else {
                    if (dayOfWeek.size() > 1) {
                        Integer dayValue = 4;
                        // The boxed value 4 removes Wednesday by value.
                        dayOfWeek.remove(dayValue);
                        activeWednesday.setVisibility(View.INVISIBLE);
                    } else {
                        isWednesday = !isWednesday;
                    }
                }
            }
        });

        thursdayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isThursday = !isThursday;
                isSelectChange = true;
                if (isThursday) {
                    Integer dayValue = 4;
                    // Thursday is passed as 4 and stored as 5.
                    dayOfWeek = adDayofWeek(dayOfWeek, dayValue);
                    activeThursday.setVisibility(View.VISIBLE);
                } else {
                    if (dayOfWeek.size() > 1) {
                        Integer dayValue = 5;
                        dayOfWeek.remove(dayValue);
                        activeThursday.setVisibility(View.INVISIBLE);
                    } else {
                        isThursday = !isThursday;
                    }
                }
            }
        });

        fridayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isFriday = !isFriday;
                isSelectChange = true;
                if (isFriday) {
                    Integer dayValue = 5;
                    // Friday is passed as 5 and stored as 6.
                    dayOfWeek = adDayofWeek(dayOfWeek, dayValue);
                    activeFriday.setVisibility(View.VISIBLE);
                } else {

                    if (dayOfWeek.size() > 1) {

                        Integer dayValue = 6;
                        dayOfWeek.remove(dayValue);
                        activeFriday.setVisibility(View.INVISIBLE);
                    } else {
                        isFriday = !isFriday;
                    }
                }

            }
        });


        saturdayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isSaturday = !isSaturday;
                isSelectChange = true;
                if (isSaturday) {
                    Integer dayValue = 6;
                    // Saturday is passed as 6 and stored as 7.
                    dayOfWeek = adDayofWeek(dayOfWeek, dayValue);
                    activeSaturday.setVisibility(View.VISIBLE);
                } else {
                    if (dayOfWeek.size() > 1) {
                        Integer dayValue = 7;
                        // The boxed value 7 removes Saturday by value, not by index.
                        dayOfWeek.remove(dayValue);
                        activeSaturday.setVisibility(View.INVISIBLE);
                    } else {
                        // Keeps Saturday selected when it is the only day left.
                        isSaturday = !isSaturday;
                    }
                }

            }
        });
    }


    /**
     * Returns a new list with the day value dayAD + 1 inserted into the
     * ascending list dayOfWeek, keeping it sorted.
     */
    private ArrayList<Integer> adDayofWeek(ArrayList<Integer> dayOfWeek, int dayAD) {
        // Converts the zero-based day from the listeners to the stored one-based value.
        int dayADT = dayAD + 1;
        int indexOfArray = dayOfWeek.size() - 1;
        // One slot larger than the input, for the new day. The input list itself is left
        // unchanged.
        int[] dayArray = new int[dayOfWeek.size() + 1];

        boolean isAdd = false;
        int sizeOfArray = dayArray.length - 1;
        ArrayList<Integer> dayLists = new ArrayList<Integer>();
        // Fills the array from its end, taking input values from largest to smallest, like the
        // merge step of a merge sort.
        for (int i = sizeOfArray; i >= 0; i--) {
            if (indexOfArray > -1) {
                int oldDay = dayOfWeek.get(indexOfArray);
                // For example, input [2, 5] with dayAD 3 gives dayADT 4. Slot 2 takes 5, since 5 >
                // 4. Slot 1 takes the new 4, since 2 is not greater. Slot 0 takes 2, so the result
                // is [2, 4, 5].
                if (oldDay > dayADT) {
                    dayArray[i] = dayOfWeek.get(indexOfArray);
                    indexOfArray--;
                } else {
                    // The new value goes in once, at the first slot where the next input value is
                    // not larger. Every later slot copies the remaining input.
                    if (!isAdd) {
                        dayArray[i] = dayADT;
                        isAdd = true;
                    } else {
                        dayArray[i] = dayOfWeek.get(indexOfArray);
                        indexOfArray--;
                    }
                }
            } else {
                // Reached when every input value is already placed, for example an empty input,
                // which gives a single-element result [dayADT].
                if (!isAdd) {
                    dayArray[i] = dayADT;
                    isAdd = true;
                } else {
                    dayArray[i] = dayOfWeek.get(indexOfArray);
                    indexOfArray--;
                }
            }
        }
        // Boxes the filled array into the new list returned to the listener.
        for (int i = 0; i < dayArray.length; i++) {
            dayLists.add(dayArray[i]);
        }
        return dayLists;
    }
}
