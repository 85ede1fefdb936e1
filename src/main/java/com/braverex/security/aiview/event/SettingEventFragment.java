/*
 * Lets the user set a time range and an event type, then asks VolleyManager for matching events on
 * behalf of the event screen. init builds the type list, defaults the range to the last hour, and
 * installs a Handler that the date-time picker and SelectEventTypeDialog both reach through static
 * fields to update the labels. Save checks the range and sends the request with the event screen's
 * Handler, so the reply lands there. It then removes this fragment, which in turn tells the event
 * screen to hide its settings overlay.
 */
package com.braverex.security.aiview.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.security.aiview.main.CameraAIObject;
import com.braverex.security.aiview.network.VolleyManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.DatetimeConvert;
import com.braverex.util.SetDateTimeAlarmDialog;
import com.smarthome.main.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SettingEventFragment extends Fragment {
	public static final int FROM_TIME_SETTING = 1;
	public static final int TO_TIME_SETTING = 2;
	public static final int TYPE_SETTING = 3;

	private CameraAIObject aiSourceObject;
	private TextView title, backButton, saveButton, fromTimeValue, toTimeValue, eventTypeValue;
	private RelativeLayout fromTimeLayout, toTimeLayout, eventTypeLayout, titleLayout;
	/**
	 * Handler of the EventFragment that opened this screen. It receives the filtered-event reply
	 * and the HIDE_SETTING_EVENT message.
	 */
	private Handler eventHandler;

	/**
	 * Static so SelectEventTypeDialog can reach the handler of the newest instance. It is null
	 * until init first runs.
	 */
	public static Handler settingEventHandler;

	/**
	 * Display names paired with filter values. The list is rebuilt on each init and read by
	 * SelectEventTypeDialog by position.
	 */
	public static ArrayList<Type> typeList;

	private boolean isTitleLayoutShow = true;

	private Calendar fromCalendar;
	private Calendar toCalendar;

	public static SettingEventFragment newInstance(CameraAIObject obj, Handler handler) {
		SettingEventFragment settingEventFragment = new SettingEventFragment();
		settingEventFragment.eventHandler = handler;
		settingEventFragment.aiSourceObject = obj;
		return settingEventFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_event_fragment, container, false);
		init(view);
		setAction();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void init(View view) {
		title = view.findViewById(R.id.title);
		titleLayout = view.findViewById(R.id.titleLayout);
		backButton = view.findViewById(R.id.backButton);
		saveButton = view.findViewById(R.id.saveButton);
		fromTimeValue = view.findViewById(R.id.fromTimeValue);
		toTimeValue = view.findViewById(R.id.toTimeValue);
		fromTimeLayout = view.findViewById(R.id.fromTimeLayout);
		toTimeLayout = view.findViewById(R.id.toTimeLayout);
		eventTypeLayout = view.findViewById(R.id.eventTypeLayout);
		eventTypeValue = view.findViewById(R.id.eventTypeValue);
		title.setTypeface(FontManager.textMediumFont);
		backButton.setTypeface(FontManager.textRegularFont);
		typeList = new ArrayList<>();
		typeList.add(new Type("Tất cả", ""));
		typeList.add(new Type("Nhận diện khuôn mặt","facerecognize"));
		typeList.add(new Type("Hàng rào điện tử","personcount"));
		typeList.add(new Type("Phát hiện cháy khói","firedetect"));
		// Shows the name whose value equals the current eventType. If none matches, the label
		// keeps its layout text.
		for (Type type : typeList) {
			if (type.getValue().equals(EventFragment.eventType)) {
				eventTypeValue.setText(type.getName());
			}
		}
		fromCalendar = Calendar.getInstance();
		// The default range is the last hour: at 14:30 the fields show 13:30 to 14:30, and just
		// after midnight the from-time falls on the previous day.
		fromCalendar.add(Calendar.HOUR, -1);
		toCalendar = Calendar.getInstance();
		fromTimeValue.setText(DatetimeConvert.getDatetime(fromCalendar, ApplicationService.languageManager.getValue("datetime_format_music_24"),
				""));
		toTimeValue.setText(DatetimeConvert.getDatetime(toCalendar, ApplicationService.languageManager.getValue("datetime_format_music_24"),
				""));
		// The picker (SetDateTimeAlarmDialog) replies through musicScheduleEditHandler.
		ApplicationService.musicScheduleEditHandler = settingEventHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case FROM_TIME_SETTING: {
						Intent intent = (Intent) msg.obj;
						// Calendar.set with five fields leaves seconds and milliseconds untouched,
						// so they stay those of the moment init ran. The month is passed as is;
						// the picker was launched with Calendar.MONTH, which counts from zero.
						// Missing extras become 0.
						fromCalendar.set(intent.getIntExtra("year", 0), intent.getIntExtra("month", 0),
								intent.getIntExtra("day", 0), intent.getIntExtra("hour", 0),
								intent.getIntExtra("minute", 0));
						String datetim = DatetimeConvert.getDatetime(fromCalendar,
								ApplicationService.languageManager.getValue("datetime_format_music_24"), "");
						fromTimeValue.setText(datetim);
						break;
					}
					case TO_TIME_SETTING: {
						Intent intent = (Intent) msg.obj;
						toCalendar.set(intent.getIntExtra("year", 0), intent.getIntExtra("month", 0),
								intent.getIntExtra("day", 0), intent.getIntExtra("hour", 0),
								intent.getIntExtra("minute", 0));
						String datetim = DatetimeConvert.getDatetime(toCalendar,
								ApplicationService.languageManager.getValue("datetime_format_music_24"), "");
						toTimeValue.setText(datetim);
						break;
					}
					case TYPE_SETTING:
						// Reached from SelectEventTypeDialog's Done, after the dialog has already
						// written eventType.
						for (Type type : typeList) {
							if (type.getValue().equals(EventFragment.eventType)) {
								eventTypeValue.setText(type.getName());
								break;
							}
						}
						break;
					default:
						break;
				}
			}
		};
	}

	private void setAction() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Equal times are rejected too: from 14:00 to 14:00 shows the message and sends
				// nothing.
				if (fromCalendar.getTimeInMillis() >= toCalendar.getTimeInMillis()) {
					Toast.makeText(getActivity(), "Thời gian bắt đầu phải nhỏ hơn thời gian kết thúc", Toast.LENGTH_SHORT).show();
					return;
				}
				// The reply goes to EventFragment's Handler, not to this fragment. The type filter
				// is read from the shared eventType.
				VolleyManager.getEventWithTime(getActivity(), eventHandler, DatetimeConvert.getDatetime(fromCalendar), DatetimeConvert.getDatetime(toCalendar), aiSourceObject.getAISourceID() + "", EventFragment.eventType);
				// Closing right after the request means the event screen handles the reply after
				// this fragment is gone.
				back();
			}
		});
		fromTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker starts on the current from-time and gets FROM_TIME_SETTING as its
				// type extra. The handler installed in init expects FROM_TIME_SETTING messages
				// carrying an Intent with the same year, month, day, hour and minute keys.
				Intent intent = new Intent(getActivity(), SetDateTimeAlarmDialog.class);
				intent.putExtra("year", fromCalendar.get(Calendar.YEAR));
				intent.putExtra("month", fromCalendar.get(Calendar.MONTH));
				intent.putExtra("day", fromCalendar.get(Calendar.DAY_OF_MONTH));
				intent.putExtra("hour", fromCalendar.get(Calendar.HOUR_OF_DAY));
				intent.putExtra("minute", fromCalendar.get(Calendar.MINUTE));
				intent.putExtra("am_pm", "");
				intent.putExtra("type", FROM_TIME_SETTING);
				startActivityForResult(intent, FROM_TIME_SETTING);
			}
		});
		toTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same as the from-time picker, but seeded from toCalendar and tagged
				// TO_TIME_SETTING.
				Intent intent = new Intent(getActivity(), SetDateTimeAlarmDialog.class);
				intent.putExtra("year", toCalendar.get(Calendar.YEAR));
				intent.putExtra("month", toCalendar.get(Calendar.MONTH));
				intent.putExtra("day", toCalendar.get(Calendar.DAY_OF_MONTH));
				intent.putExtra("hour", toCalendar.get(Calendar.HOUR_OF_DAY));
				intent.putExtra("minute", toCalendar.get(Calendar.MINUTE));
				intent.putExtra("am_pm", "");
				intent.putExtra("type", TO_TIME_SETTING);
				startActivityForResult(intent, TO_TIME_SETTING);
			}
		});
		eventTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), SelectEventTypeDialog.class);
				// The dialog reports back by writing eventType and sending TYPE_SETTING to
				// settingEventHandler.
				startActivityForResult(intent, 1010);
			}
		});
	}

	/**
	 * Parses text in the pattern HH:mm dd/MM/yyyy into a Calendar. Text that does not parse leaves
	 * the Calendar at the current time.
	 */
	private Calendar getCalendarTime(String time) {
		Calendar calendar = Calendar.getInstance();
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.ENGLISH);
			Date date = dateFormat.parse(time);
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	private void back() {
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		// Only this fragment is removed. The overlay container in EventFragment stays visible
		// until the HIDE_SETTING_EVENT message below arrives 200 ms later.
		fragmentTransaction.remove(this);
		fragmentTransaction.commit();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hide the setting overlay after the removal has settled
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						eventHandler.sendEmptyMessage(EventFragment.HIDE_SETTING_EVENT);
					}
				}, 200);
			}
		});
	}
}
