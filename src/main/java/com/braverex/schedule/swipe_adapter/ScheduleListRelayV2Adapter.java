/*
 * Binds each schedule item of one device into a swipeable row that shows repeat text, begin time,
 * an optional end time, on and off labels and an enable switch. The state values come from
 * getDeviceScheduleValue: power decides whether the end part is shown, and value decides which
 * label is green. User actions leave the row by two paths. The switch calls
 * deviceScheduleService.editSchedule directly. A row tap (what 2) or a delete tap (what 11) closes
 * all swiped rows and posts the position to ApplicationService.scheduleListFragmentHandler.
 */
package com.braverex.schedule.swipe_adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.schedule.adapter.EditList;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.braverex.sync.interfaces.device.DeviceScheduleValue;
import com.braverex.sync.network.Conversion;
import com.braverex.util.DatetimeConvert;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ScheduleListRelayV2Adapter extends ScheduleListV2Adapter {

	public ScheduleListRelayV2Adapter(Context context, ArrayList<DeviceScheduleItem> deviceScheduleItems, ArrayList<EditList> editList,
									  DeviceItem deviceItem) {
		super(context, deviceScheduleItems, editList, deviceItem);

		this.onText = ApplicationService.languageManager.getValue("schedule_on_text");
		this.offText = ApplicationService.languageManager.getValue("schedule_off_text");
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.schedule_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final ViewHolder viewHolder = (ViewHolder) holder;

		final DeviceScheduleItem deviceScheduleItem = getItem(position);

		viewHolder.layout.setAlpha((deviceScheduleItem.isEnable()) ? 1.0f : 0.5f);
		viewHolder.repeat.setText(getRepeat(deviceScheduleItem.getRecurrent(),
				DatetimeConvert.stringToDate(deviceScheduleItem.getBegin())));

		viewHolder.sensorState
				.setVisibility((deviceScheduleItem.isActiveSensor()) ? View.VISIBLE : View.GONE);
		// Cleared before setChecked because a recycled holder still carries the listener of its
		// previous position, which would otherwise fire an edit for that other schedule.
		viewHolder.enableSwitch.setOnCheckedChangeListener(null);
		viewHolder.enableSwitch.setChecked(deviceScheduleItem.isEnable());
		viewHolder.enableSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// editList maps the list position to the schedule index used by the
						// device, so it has to line up entry for entry with deviceScheduleItems.
						int scheduleIndex = editList.get(position).getPosition();
						ApplicationService.deviceScheduleService.editSchedule(deviceItem.getDevice(), scheduleIndex,
								prepareSchedule(position, isChecked));
					}
				});

		String firstTime = Conversion.getTimeFromDatetime(deviceScheduleItem.getBegin());
		// Text with a space-separated second token, such as 07:30 PM, puts that token in
		// amFirstTime; a single token hides it.
		String[] splitTime = firstTime.split(" ");

		if (splitTime.length == 1) {
			viewHolder.firstTime.setText(splitTime[0]);
			viewHolder.amFirstTime.setVisibility(View.GONE);
		} else if (splitTime.length > 1) {
			viewHolder.firstTime.setText(splitTime[0]);
			viewHolder.amFirstTime.setText(splitTime[1]);
			viewHolder.amFirstTime.setVisibility(View.VISIBLE);
		}

		String secondTime = Conversion.getTimeFromDatetime(deviceScheduleItem.getEnd());
		viewHolder.secondTime.setText(secondTime);

		DeviceScheduleValue deviceScheduleValue = getDeviceScheduleValue(deviceScheduleItem);
		// A power of 0 hides the end state, the end time and the hyphen, leaving only the begin
		// part of the row.
		if (deviceScheduleValue.getPower() != 0) {
			viewHolder.secondState.setVisibility(View.VISIBLE);
			viewHolder.secondTime.setVisibility(View.VISIBLE);
			viewHolder.hyphen.setVisibility(View.VISIBLE);
		} else {
			viewHolder.secondState.setVisibility(View.GONE);
			viewHolder.secondTime.setVisibility(View.GONE);
			viewHolder.hyphen.setVisibility(View.GONE);
		}

		// A non-zero value shows the on text in green at the start and the off text in red at the
		// end; a value of 0 swaps them.
		if (deviceScheduleValue.getValue() != 0) {
			viewHolder.firstState.setTextColor(context.getResources().getColor(R.color.green));
			viewHolder.firstState.setText(onText);
			viewHolder.secondState.setTextColor(context.getResources().getColor(R.color.red));
			viewHolder.secondState.setText(offText);
		} else {
			viewHolder.firstState.setTextColor(context.getResources().getColor(R.color.red));
			viewHolder.firstState.setText(offText);
			viewHolder.secondState.setTextColor(context.getResources().getColor(R.color.green));
			viewHolder.secondState.setText(onText);
		}

		if (position == (deviceScheduleItems.size() - 1)) {
			viewHolder.line.setVisibility(View.GONE);
		} else {
			viewHolder.line.setVisibility(View.VISIBLE);
		}

		viewHolder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItemManger.closeAllItems();
				Message message = new Message();
				message.what = 2;
				// obj carries the adapter position, not the schedule index from editList.
				message.obj = position;
				ApplicationService.scheduleListFragmentHandler.sendMessage(message);
			}
		});
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItemManger.closeAllItems();
				Message message = new Message();
				message.what = 11;
				message.obj = position;
				ApplicationService.scheduleListFragmentHandler.sendMessage(message);
			}
		});

		// Registers this recycled row with mItemManger under its newly bound position.
		mItemManger.bindView(holder.itemView, position);
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipeLayout;
	}
}
