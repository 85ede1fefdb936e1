/*
 * Feeds a swipeable RecyclerView with one schedule row per AlarmItem, after a header at position
 * 0, so adapter position p maps to alarmItems index p-1. Binding fills the time, name, repeat text
 * and enable state. The enable switch rebuilds the whole schedule as an XML item string and passes
 * it to alarmService.editSchedule. Row taps and the delete action post EDIT_SCHEDULE or
 * DELETE_SCHEDULE to mainSchedulesHandler with the list index. editLists must line up with
 * alarmItems index by index, because it supplies the schedule index written into the edited XML.
 */
package com.braverex.schedules.popup;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.schedule.adapter.EditList;
import com.braverex.schedules.SchedulesMainFragment;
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

public class AlarmTestItemAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

	private Context context;
	private ArrayList<EditList> editLists;
	private ArrayList<AlarmItem> alarmItems;

	/**
	 * Position 0 reports this type; every other position is TYPE_ITEM.
	 */
	private static final int TYPE_HEADER = 2;
	private static final int TYPE_ITEM = 1;
	/**
	 * The argument order in getScheduleData must match these placeholders; the device elements
	 * become the item's body.
	 */
	private static final String SCHEDULE_INFO = "<item index=\"%d\" name=\"%s\" time=\"%s\" recurrent=\"%d\" days=\"%s\" start=\"%s\" stop=\"%s\" enable=\"%d\">%s</item>";
	private static final String DEVICE_INFO = "<device device=\"%s\" register=\"%d\" value=\"%d\" /> \n";

	public AlarmTestItemAdapter(Context context, ArrayList<AlarmItem> alarmItems, ArrayList<EditList> list) {
		this.context = context;
		this.alarmItems = alarmItems;
		this.editLists = list;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater layoutInflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every view type inflates the row layout; the header row gets one too but is left
		// unbound.
		View view = layoutInflater.inflate(R.layout.schedules_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		ViewHolder viewHolder = (ViewHolder) holder;

		if (isPositionHeader(position)) {
			return;
		}

		// The header takes position 0, so item rows are shifted by one.
		final AlarmItem alarmItem = alarmItems.get(position - 1);

		String firstTime = Conversion.getTimeFromDatetime(alarmItem.getTime());
		// A time string with a space, such as "7:30 PM", splits into the main time and a suffix
		// shown separately; a single token hides the suffix view.
		String[] values = firstTime.split(" ");
		if (values.length == 1) {
			viewHolder.firstTime.setText(values[0]);
			viewHolder.amFirstTime.setVisibility(View.GONE);

		} else if (values.length > 1) {
			viewHolder.firstTime.setText(values[0]);
			viewHolder.amFirstTime.setText(values[1]);
			viewHolder.amFirstTime.setVisibility(View.VISIBLE);
		}

		// Disabled schedules are drawn at half alpha.
		float alpha = alarmItem.isEnable() ? 1.0f : 0.5f;
		viewHolder.layout.setAlpha(alpha);

		viewHolder.repeat.setText(getRepeat(alarmItem.getRecurrent(),
				DatetimeConvert.stringToDate(alarmItem.getTime())));

		// Recycled holders keep old listeners, so the listener is removed before setChecked to
		// keep binding from sending an edit.
		viewHolder.enableSwitch.setOnCheckedChangeListener(null);
		viewHolder.enableSwitch.setChecked(alarmItem.isEnable());
		viewHolder.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The schedule index comes from editLists, not from the adapter position.
				int index = editLists.get(position - 1).getPosition();
				ApplicationService.alarmService
						.editSchedule(getScheduleData(index, alarmItem, isChecked));
			}
		});

		viewHolder.secondTime.setText(Conversion.getTimeFromDatetime(alarmItem.getStop()));

		viewHolder.name.setText(alarmItem.getName());

		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open swipe rows are closed before the delete request goes out.
				mItemManger.closeAllItems();
				Message message = new Message();
				message.what = SchedulesMainFragment.DELETE_SCHEDULE;
				// The message carries the alarmItems index, not the adapter position.
				message.obj = position - 1;
				ApplicationService.mainSchedulesHandler.sendMessage(message);
			}
		});

		viewHolder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = SchedulesMainFragment.EDIT_SCHEDULE;
				message.obj = position - 1;
				ApplicationService.mainSchedulesHandler.sendMessage(message);
			}
		});

		// Lets the swipe library track this row's open or closed state by position.
		mItemManger.bindView(holder.itemView, position);

	}

	private String getScheduleData(int position, AlarmItem alarmItem, boolean isChecked) {

		String time = alarmItem.getTime();
		String start = alarmItem.getStart();
		String stop = alarmItem.getStop();
		String name = alarmItem.getName();
		int recurrent = alarmItem.getRecurrent();
		String days = alarmItem.getDays();

		// enable is 1 when checked and 0 otherwise; every other field is copied unchanged from the
		// AlarmItem.
		return String.format(Locale.US, SCHEDULE_INFO, position, name, time,
				recurrent, days, start, stop, isChecked ? 1 : 0,
				getDivicesData(alarmItem));
	}

	private String getDivicesData(AlarmItem alarmItem) {
		// One device element is appended per DeviceAlarmItem. For example, device "d1", register 3
		// and value 1 gives <device device="d1" register="3" value="1" />; no devices leaves the
		// body empty.
		String data = "";
		for (DeviceAlarmItem deviceAlarmItem : alarmItem.getDeviceAlarmItems()) {
			data += String.format(Locale.US, DEVICE_INFO, deviceAlarmItem.getDevice(),
					deviceAlarmItem.getRegister(), deviceAlarmItem.getValue());
		}

		return data;
	}

	protected String getRepeat(int type, Calendar time) {
		// Unknown types fall back to "once"
		String result = "once";

		switch (type) {
			case 1:
				result = "daily";
				break;

			case 2:
				result = "weekly";
				break;

			case 3:
				result = "monthly";
				break;

			case 4:
				result = "yearly";
				break;
		}
		// result is a language key, so the returned text is the localized word.
		return ApplicationService.languageManager.getValue(result);
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipeLayout;
	}

	@Override
	public int getItemViewType(int position) {
		if (isPositionHeader(position)) {
			return TYPE_HEADER;
		}
		return TYPE_ITEM;
	}

	@Override
	public int getItemCount() {
		// The extra count is the header row.
		return getBasicItemCount() + 1;
	}

	private int getBasicItemCount() {
		// A null list counts as empty, which leaves only the header.
		return alarmItems == null ? 0 : alarmItems.size();
	}

	private boolean isPositionHeader(int position) {
		return position == 0;
	}

	protected class ViewHolder extends RecyclerView.ViewHolder {

		protected RelativeLayout layout;
		protected SwitchButton enableSwitch;
		protected TextView firstTime;
		protected TextView amFirstTime;
		protected TextView name;
		protected TextView hyphen;
		protected TextView secondTime;
		protected TextView secondState;
		protected TextView repeat;
		protected RelativeLayout firstTimeLayout;
		protected TextView delete;

		public ViewHolder(View view) {
			super(view);
			layout = view.findViewById(R.id.layout);
			enableSwitch = view.findViewById(R.id.enableSwitch);
			firstTime = view.findViewById(R.id.firstTime);
			amFirstTime = view.findViewById(R.id.amFirstTime);
			name = view.findViewById(R.id.name);
			hyphen = view.findViewById(R.id.hyphen);
			secondTime = view.findViewById(R.id.secondTime);
			secondState = view.findViewById(R.id.secondState);
			repeat = view.findViewById(R.id.repeat);
			firstTimeLayout = view.findViewById(R.id.firstTimeLayout);
			delete = itemView.findViewById(R.id.delete);

			// Under 24-hour format the time block gets a minimum width from the size_105
			// dimension.
			int minLength = ApplicationService.context.getResources()
					.getDimensionPixelSize(R.dimen.size_105);

			if (ApplicationService.is24h()) {
				firstTimeLayout.setMinimumWidth(minLength);
			}

			firstTime.setTypeface(FontManager.displayThinFont);
			name.setTypeface(FontManager.textRegularFont);
			hyphen.setTypeface(FontManager.textRegularFont);
			secondTime.setTypeface(FontManager.textRegularFont);
			secondState.setTypeface(FontManager.textRegularFont);
			repeat.setTypeface(FontManager.textRegularFont);
			delete.setTypeface(FontManager.textRegularFont);

			// The delete label is localized once, when the holder is created.
			delete.setText(ApplicationService.languageManager.getValue("delete"));

			view.setTag(this);
		}
	}
}
