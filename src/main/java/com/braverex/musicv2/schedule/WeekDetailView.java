/*
 * Shows a seven-row weekday picker that edits a list of selected days, numbered 0 for Sunday
 * through 6 for Saturday; the rows live in a layout inflated from resources and returned by
 * getView. The constructor copies the caller's list. init then finds each row's label and icon,
 * sets the localized labels and calls loadDayOfWeek, which syncs the per-day flags and icons with
 * the list. setAction then attaches a toggle listener to every row. Clicks keep the list ascending
 * by inserting through adDayofWeek, and they never remove the last remaining day.
 */
package com.braverex.musicv2.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

/**
 * The rows belong to the inflated layout, not to this View itself, so callers must add getView()
 * to their hierarchy for anything to appear.
 */
public class WeekDetailView extends View {
	private TextView sunday;
	private TextView monday;
	private TextView tuesday;
	private TextView wednesday;
	private TextView thursday;
	private TextView friday;
	private TextView saturday;
	private View sundayLayout;
	private View mondayLayout;
	private View tuesdayLayout;
	private View wednesdayLayout;
	private View thursdayLayout;
	private View fridayLayout;
	private View saturdayLayout;
	private ImageView activeMonday;
	private ImageView activeTuesday;
	private ImageView activeWednesday;
	private ImageView activeThursday;
	private ImageView activeFriday;
	private ImageView activeSaturday;
	private ImageView activeSunday;
	/**
	 * Each per-day flag mirrors whether that day's number is in dayOfWeek; a click handler flips
	 * its flag first and flips it back if the removal is refused.
	 */
	private boolean isSunday;
	private boolean isMonday;
	private boolean isTuesday;
	private boolean isWednesday;
	private boolean isThursday;
	private boolean isFriday;
	private boolean isSaturday;
	private View view;
	/**
	 * Any row click sets this, including a refused removal, and nothing here clears it, so it
	 * reports that the user touched the picker, not that the list now differs.
	 */
	private boolean isSelectChange = false;

	/**
	 * The click handlers keep this ascending. Adding a day replaces the field with a new list, so
	 * a reference taken earlier from getDayOfWeek misses later additions, while removals change
	 * the list in place.
	 */
	private ArrayList<Integer> dayOfWeek;

	public WeekDetailView(Context context, ArrayList<Integer> dayOfWeek) {
		super(context);
		// Because the list is copied, neither the clicks nor loadDayOfWeek's fallback ever alter
		// the caller's list.
		this.dayOfWeek = new ArrayList<Integer>();
		this.dayOfWeek.addAll(dayOfWeek);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.weekly_detail_view, null);
		// init must run before setAction, because the listeners attach to the row layouts that
		// init looks up. dayOfWeek must already be set, because init ends by calling
		// loadDayOfWeek.
		init();
		setAction();
	}

	public View getView() {
		return view;
	}

	/**
	 * Returns the live field, not a copy.
	 */
	public ArrayList<Integer> getDayOfWeek() {
		return dayOfWeek;
	}

	/**
	 * Does not refresh the rows or sort the input; call loadDayOfWeek afterwards to update the
	 * flags and icons.
	 */
	public void setDayOfWeek(ArrayList<Integer> dayOfWeek) {
		this.dayOfWeek.clear();
		this.dayOfWeek.addAll(dayOfWeek);
	}

	/**
	 * Everything is cleared to GONE first, so a day dropped since the last call loses its icon;
	 * each list entry then switches its own day back on.
	 */
	public void loadDayOfWeek() {
		isSunday = false;
		isMonday = false;
		isTuesday = false;
		isWednesday = false;
		isThursday = false;
		isFriday = false;
		isSaturday = false;

		activeMonday.setVisibility(View.GONE);
		activeTuesday.setVisibility(View.GONE);
		activeWednesday.setVisibility(View.GONE);
		activeThursday.setVisibility(View.GONE);
		activeFriday.setVisibility(View.GONE);
		activeSaturday.setVisibility(View.GONE);
		activeSunday.setVisibility(View.GONE);

		for (int i = 0; i < dayOfWeek.size(); i++) {
			switch (dayOfWeek.get(i)) {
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

			default:
				// Unknown day values fall back to Monday
				dayOfWeek.set(i, 1);
				// The entry itself is rewritten to 1, so [9, 3] becomes [1, 3] and a later Monday
				// click can find the value and remove it.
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
	 * Every row uses the same child ids, recurrent for the label and enableSwitch for the icon, so
	 * each lookup is scoped to that row's layout to tell the rows apart.
	 */
	private void init() {

		sundayLayout = view.findViewById(R.id.sundayLayout);
		sunday = (TextView) sundayLayout.findViewById(R.id.recurrent);
		activeSunday = (ImageView) sundayLayout.findViewById(R.id.enableSwitch);

		mondayLayout = view.findViewById(R.id.mondayLayout);
		monday = (TextView) mondayLayout.findViewById(R.id.recurrent);
		activeMonday = (ImageView) mondayLayout
				.findViewById(R.id.enableSwitch);

		tuesdayLayout = view.findViewById(R.id.tuesdayLayout);
		tuesday = (TextView) tuesdayLayout.findViewById(R.id.recurrent);
		activeTuesday = (ImageView) tuesdayLayout
				.findViewById(R.id.enableSwitch);

		wednesdayLayout = view.findViewById(R.id.wednesdayLayout);
		wednesday = (TextView) wednesdayLayout.findViewById(R.id.recurrent);
		activeWednesday = (ImageView) wednesdayLayout
				.findViewById(R.id.enableSwitch);

		thursdayLayout = view.findViewById(R.id.thursdayLayout);
		thursday = (TextView) thursdayLayout.findViewById(R.id.recurrent);
		activeThursday = (ImageView) thursdayLayout
				.findViewById(R.id.enableSwitch);

		fridayLayout = view.findViewById(R.id.fridayLayout);
		friday = (TextView) fridayLayout.findViewById(R.id.recurrent);
		activeFriday = (ImageView) fridayLayout
				.findViewById(R.id.enableSwitch);

		saturdayLayout = view.findViewById(R.id.saturdayLayout);
		saturday = (TextView) saturdayLayout.findViewById(R.id.recurrent);
		activeSaturday = (ImageView) saturdayLayout
				.findViewById(R.id.enableSwitch);

		// Label text comes from languageManager, keyed by the lowercase English day name.
		sunday.setText(ApplicationService.languageManager.getValue("sunday"));
		monday.setText(ApplicationService.languageManager.getValue("monday"));
		tuesday.setText(ApplicationService.languageManager.getValue("tuesday"));
		wednesday.setText(ApplicationService.languageManager
				.getValue("wednesday"));
		thursday.setText(ApplicationService.languageManager.getValue("thursday"));
		friday.setText(ApplicationService.languageManager.getValue("friday"));
		saturday.setText(ApplicationService.languageManager.getValue("saturday"));
		loadDayOfWeek();
	}

	private void setAction() {
		// All seven listeners follow one pattern: flip the flag, mark a change, then add or remove
		// that day's number.
		sundayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isSunday = !isSunday;
				isSelectChange = true;
				if (isSunday) {
					int day = 0;
					dayOfWeek = adDayofWeek(dayOfWeek, day);
					activeSunday.setVisibility(View.VISIBLE);
				} else {
					// Refuses to unselect the only remaining day and flips the flag back so it
					// still matches the list; for example, with [0] a Sunday click leaves [0] with
					// the icon shown.
					if (dayOfWeek.size() > 1) {
						// Boxing makes remove(Object) delete the value 0; with an int, remove(0)
						// would instead drop the element at index 0.
						Integer day = 0;
						dayOfWeek.remove(day);
						// INVISIBLE keeps the icon's space, whereas loadDayOfWeek hides icons with
						// GONE.
						activeSunday.setVisibility(View.INVISIBLE);
					} else {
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
					int day = 1;
					dayOfWeek = adDayofWeek(dayOfWeek, day);
					activeMonday.setVisibility(View.VISIBLE);
				} else {
					if (dayOfWeek.size() > 1) {
						Integer day = 1;
						dayOfWeek.remove(day);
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
					int day = 2;
					dayOfWeek = adDayofWeek(dayOfWeek, day);
					activeTuesday.setVisibility(View.VISIBLE);
				} else {
					if (dayOfWeek.size() > 1) {
						Integer day = 2;
						dayOfWeek.remove(day);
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
					int day = 3;
					dayOfWeek = adDayofWeek(dayOfWeek, day);
					activeWednesday.setVisibility(View.VISIBLE);
				} else {
					if (dayOfWeek.size() > 1) {
						Integer day = 3;
						dayOfWeek.remove(day);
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
					int day = 4;
					dayOfWeek = adDayofWeek(dayOfWeek, day);
					activeThursday.setVisibility(View.VISIBLE);
				} else {
					if (dayOfWeek.size() > 1) {
						Integer day = 4;
						dayOfWeek.remove(day);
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
					int day = 5;
					dayOfWeek = adDayofWeek(dayOfWeek, day);
					activeFriday.setVisibility(View.VISIBLE);
				} else {
					if (dayOfWeek.size() > 1) {
						Integer day = 5;
						dayOfWeek.remove(day);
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
					int day = 6;
					dayOfWeek = adDayofWeek(dayOfWeek, day);
					activeSaturday.setVisibility(View.VISIBLE);
				} else {
					if (dayOfWeek.size() > 1) {
						Integer day = 6;
						dayOfWeek.remove(day);
						activeSaturday.setVisibility(View.INVISIBLE);
					} else {
						isSaturday = !isSaturday;
					}
				}
			}
		});

	}

	// Returns a new list with day inserted into the ascending list
	private ArrayList<Integer> adDayofWeek(ArrayList<Integer> list, int day) {
		// Fills temp from its last slot backwards. List elements are taken from the end while they
		// are greater than day, day is placed once at the first slot where the current element is
		// not greater, and the rest are then copied. For [1, 3, 5] with day 2, slots 3 and 2 get 5
		// and 3, slot 1 gets 2 and slot 0 gets 1, giving [1, 2, 3, 5].
		boolean isAdd = false;
		int index = list.size() - 1;
		// One slot per list element plus one for day, so every slot is filled exactly once.
		int temp[] = new int[list.size() + 1];
		ArrayList<Integer> results = new ArrayList<Integer>();
		for (int i = temp.length - 1; i >= 0; i--) {
			if (index > -1) {
				// An equal value does not count as greater, so day goes after it and a duplicate
				// is kept, e.g. day 2 into [2] gives [2, 2]; the handlers only add a day whose
				// flag was off.
				if (list.get(index) > day) {
					temp[i] = list.get(index);
					index--;
				} else if (!isAdd) {
					temp[i] = day;
					isAdd = true;
				} else {
					temp[i] = list.get(index);
					index--;
				}
			} else {
				// Reached only once every list element has been placed, so day is smaller than all
				// of them and takes slot 0, e.g. day 0 into [2, 4] gives [0, 2, 4].
				if (!isAdd) {
					temp[i] = day;
					isAdd = true;
				} else {
					temp[i] = list.get(index);
					index--;
				}

			}
		}
		// Boxes the sorted array into a fresh list, which the caller stores as its new dayOfWeek.
		for (int i = 0; i < temp.length; i++) {
			results.add(temp[i]);
		}
		return results;
	}

}
