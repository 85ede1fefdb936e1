/*
 * Builds a popup for one air-conditioning device in a schedule editor, where the user can add the
 * device to the alarm list, switch it on or off and pick a temperature. setRootViewId inflates the
 * layout and wires three listeners. show must run before any of them, because it stores the
 * DeviceAir they read and loads any existing DeviceAlarm from the shared
 * AlarmDeviceFragment.deviceAlarms list. Each listener edits that shared list through static
 * SchedulesDetailFragment helpers, posts a message to the ApplicationService handlers and restarts
 * the base-class timer. show then places the window beside the anchor and picks the side, arrow
 * and animation from the anchor's horizontal position.
 */
package com.braverex.schedules.popup;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braverex.schedules.SchedulesDetailFragment;
import com.braverex.schedules.device.AlarmDeviceFragment;
import com.braverex.schedules.device.DeviceAlarm;
import com.braverex.schedules.device.DeviceSelectedFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceAir;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.Locale;

public class AirQuickAction extends BaseQuickAction {
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private Animation mTrackAnim;
	private LayoutInflater inflater;
	private Context context;

	private OnActionItemClickListener mItemClickListener;
	private int mAnimStyle;
	private int mChildPos;
	private boolean mAnimateTrack;

	private SwitchButton addDeviceSwitch;
	private SwitchButton onOffDeviceSwitch;

	private RelativeLayout onOffLayout;
	private RelativeLayout temperatureLayout;
	private TextView enableDeviceText;
	private TextView onOffDeviceText;
	private TextView temperatureTitle;

	private TextView temperatureValue;
	private SeekBar temperatureSeekBar;

	private CompoundButton.OnCheckedChangeListener addDeviceChangeListener;
	private CompoundButton.OnCheckedChangeListener onOffDeviceChangeListener;

	/**
	 * Holds this device's entry in the shared alarm list; null means the device is not added, and
	 * the add-switch listener creates or clears it.
	 */
	private DeviceAlarm deviceAlarm;
	private DeviceAir deviceAir;
	/**
	 * Last chosen temperature in degrees Celsius; the seek bar stores it as an offset from 18, so
	 * the default 25 sits at progress 7.
	 */
	private int defaultValue = 25;

	/**
	 * Cleared on each show; onDismiss forwards to the caller's listener only while it is false.
	 */
	private boolean mDidAction;

	private OnDismissListener mDismissListener;

	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_AUTO = 4;

	public AirQuickAction(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTrackAnim = AnimationUtils.loadAnimation(context, R.anim.rail);

		// Worked values: t=0 gives 1.2-1.21=-0.01, the peak 1.2 comes at t≈0.71 where the inner
		// term is zero, and t=1 gives 1.2-0.2025≈0.998.
		mTrackAnim.setInterpolator(new Interpolator() {
			public float getInterpolation(float t) {
				// Pushes past the target area, then snaps back into place.
				// Equation for graphing: 1.2-((x*1.55)-1.1)^2
				final float inner = (t * 1.55f) - 1.1f;
				return 1.2f - inner * inner;
			}
		});

		// setRootViewId reads inflater, so it must follow the inflater lookup above.
		setRootViewId(R.layout.air_quickaction);

		mAnimStyle = ANIM_AUTO;
		mAnimateTrack = true;
		mChildPos = 0;
	}

	@Override
	public void setRootViewId(int id) {
		mRootView = inflater.inflate(id, null);

		onOffLayout = mRootView.findViewById(R.id.onOffLayout);
		temperatureLayout = mRootView.findViewById(R.id.temperatureLayout);

		mArrowDown = mRootView.findViewById(R.id.arrow_down);
		mArrowUp = mRootView.findViewById(R.id.arrow_up);

		addDeviceSwitch = mRootView.findViewById(R.id.addDeviceSwitch);
		onOffDeviceSwitch = mRootView.findViewById(R.id.onOffDeviceSwitch);
		temperatureValue = mRootView.findViewById(R.id.temperatureValue);
		temperatureSeekBar = mRootView.findViewById(R.id.temperatureSeekBar);
		onOffDeviceText = mRootView.findViewById(R.id.onOffDeviceText);
		temperatureTitle = mRootView.findViewById(R.id.temperatureTitle);
		enableDeviceText = mRootView.findViewById(R.id.enableDeviceText);

		// The root was inflated without a parent, which drops its layout attributes, so
		// wrap-content params are set explicitly.
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(mRootView);

		addDeviceChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				Log.e("AirQuickAction", "click");

				// First add for this device: a new DeviceAlarm is built from the current on/off
				// state (1 on, 0 off), and the default temperature is written into the shared list
				// for it.
				if (deviceAlarm == null) {

					deviceAlarm = new DeviceAlarm(deviceAir.getRoomID(),
							deviceAir.getDevice(), deviceAir.getPowerRegister(),
							onOffDeviceSwitch.isChecked() ? 1 : 0, 1, deviceAir);

					deviceAlarm.setTemperatureValue(defaultValue);
					SchedulesDetailFragment.setTemperatureAirValue(
							deviceAir.getDevice(), deviceAlarm.getTemperatureRegister(),
							defaultValue, AlarmDeviceFragment.deviceAlarms);
				}

				// Enabling unlocks seek bar touches and the on/off switch; disabling blocks both
				// and the layouts below are dimmed to half alpha.
				setSwitchEnable(isChecked);
				onOffDeviceSwitch.setEnabled(isChecked);

				if (isChecked) {
					SchedulesDetailFragment.addDevice(deviceAlarm, AlarmDeviceFragment.deviceAlarms);
					onOffLayout.setAlpha(1.0f);
					temperatureLayout.setAlpha(1.0f);
				} else {
					SchedulesDetailFragment.deleteDevice(deviceAlarm, AlarmDeviceFragment.deviceAlarms);

					// The entry is dropped and the controls reset to defaults, so a later add
					// starts from on and 25 degrees; the on/off listener is detached so this reset
					// writes nothing to the list.
					deviceAlarm = null;

					onOffDeviceSwitch.setOnCheckedChangeListener(null);
					onOffDeviceSwitch.setChecked(true);
					onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);
					defaultValue = 25;
					// deviceAlarm is already null here, so the progress callback this may trigger
					// only updates the label and defaultValue, not the shared list.
					temperatureSeekBar.setProgress(defaultValue - 18);

					onOffLayout.setAlpha(0.5f);
					temperatureLayout.setAlpha(0.5f);
				}

				// The alarm fragment handler is checked for null before use; the selected-device
				// handler is messaged directly.
				if (ApplicationService.alarmDeviceFragmentHandler != null) {
					ApplicationService.alarmDeviceFragmentHandler.sendEmptyMessage(AlarmDeviceFragment.UPDATE_ADD_DEVICE);
				}
                ApplicationService.deviceSelectedFragmentHandler.sendEmptyMessage(DeviceSelectedFragment.REMOVE_DEVICE);

				startTimer();
			}
		};
		addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);

		// Writes 1 or 0 as the device's value in the shared list, then notifies both fragments.
		onOffDeviceChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					SchedulesDetailFragment.setDeviceValue(deviceAir, 1, AlarmDeviceFragment.deviceAlarms);
				} else {
					SchedulesDetailFragment.setDeviceValue(deviceAir, 0, AlarmDeviceFragment.deviceAlarms);
				}

				if (ApplicationService.alarmDeviceFragmentHandler != null) {
					ApplicationService.alarmDeviceFragmentHandler.sendEmptyMessage(AlarmDeviceFragment.UPDATE_ADD_DEVICE);
				}
				ApplicationService.deviceSelectedFragmentHandler.sendEmptyMessage(DeviceSelectedFragment.CHANGE_DATA_DEVICE);

				startTimer();
			}
		};
		onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);

		temperatureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is an offset from 18 degrees, so progress 7 shows 25℃. Programmatic
				// setProgress calls also land here, so defaultValue follows them.
				int temperature = progress + 18;
				temperatureValue.setText(String.format(Locale.US, "%d%s", temperature, "\u2103"));
				defaultValue = temperature;

				// Only an added device has a temperature register in the shared list to write to.
				if (deviceAlarm != null) {
					SchedulesDetailFragment
							.setTemperatureAirValue(deviceAir.getDevice(), deviceAlarm.getTemperatureRegister(),
									defaultValue, AlarmDeviceFragment.deviceAlarms);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The base-class timer is stopped for the whole drag and restarted on release.
				cancelTimer();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Fragments are told of the value change once, on release, not on every progress
				// step.
				if (ApplicationService.alarmDeviceFragmentHandler != null) {
					ApplicationService.alarmDeviceFragmentHandler.sendEmptyMessage(AlarmDeviceFragment.UPDATE_CHANGE_VALUE_DEVICE);
				}
                ApplicationService.deviceSelectedFragmentHandler.sendEmptyMessage(DeviceSelectedFragment.CHANGE_VALUE_DEVICE);
				startTimer();
			}
		});
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void show(View anchor, DeviceItem deviceItem) {
		super.show();
		// The cast is unchecked, so callers must pass a DeviceAir.
		deviceAir = (DeviceAir) deviceItem;

		enableDeviceText.setText(ApplicationService.languageManager.getValue("context_add_device"));
		onOffDeviceText.setText(ApplicationService.languageManager.getValue("on_off_device"));
		temperatureTitle.setText(ApplicationService.languageManager.getValue("schedule_temperature"));

		// A non-null result means the device is already in the alarm list, and its saved state is
		// loaded into the controls.
		deviceAlarm = SchedulesDetailFragment.getDeviceFromAlarm(deviceItem, AlarmDeviceFragment.deviceAlarms);

		if (deviceAlarm != null) {
			// Each setChecked is wrapped by removing and restoring the listener, so loading saved
			// state does not fire add, delete or value writes.
			addDeviceSwitch.setOnCheckedChangeListener(null);
			addDeviceSwitch.setChecked(true);
			addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);
			setSwitchEnable(true);
			onOffDeviceSwitch.setEnabled(true);
			onOffLayout.setAlpha(1.0f);
			temperatureLayout.setAlpha(1.0f);

			onOffDeviceSwitch.setOnCheckedChangeListener(null);
			onOffDeviceSwitch.setChecked(deviceAlarm.getValue() == 1);
			onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);

			// SeekBar skips its listener when the progress is unchanged, so the label is also set
			// directly here.
			temperatureSeekBar.setProgress(deviceAlarm.getTemperatureValue() - 18);
			temperatureValue.setText(String.format(Locale.US, "%d%s",
					deviceAlarm.getTemperatureValue(), "\u2103"));
		} else {
			addDeviceSwitch.setOnCheckedChangeListener(null);
			addDeviceSwitch.setChecked(false);
			addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);
			// A device that is not yet added starts from on and 25 degrees, with its controls
			// locked and dimmed.
			defaultValue = 25;
			temperatureSeekBar.setProgress(defaultValue - 18);
			temperatureValue.setText(String.format(Locale.US, "%d%s", defaultValue,
					"\u2103"));
			setSwitchEnable(false);
			onOffDeviceSwitch.setEnabled(false);
			onOffDeviceSwitch.setOnCheckedChangeListener(null);
			onOffDeviceSwitch.setChecked(true);
			onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);

			onOffLayout.setAlpha(0.5f);
			temperatureLayout.setAlpha(0.5f);
		}

		preShow();

		int xPos, yPos, arrowPos;

		int[] location = new int[2];

		mDidAction = false;

		// Window coordinates match the coordinate space showAtLocation uses below.
		anchor.getLocationInWindow(location);
		int anchorHeight = anchor.getHeight();
		int anchorWidth = anchor.getWidth();

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchorWidth, location[1] + anchorHeight);

		// The popup's measured height is needed before layout so it can be centred vertically on
		// the anchor.
		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = mRootView.getMeasuredHeight();

		boolean onTop = true;

		// By default the popup opens to the anchor's right and is centred on it vertically: anchor
		// top 100, height 40 and popup height 200 give yPos 100-(100-20)=20.
		xPos = anchorRect.left + anchorRect.width();

		yPos = anchorRect.top - (rootHeight / 2 - anchorRect.height() / 2);

		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		mAnimStyle = ANIM_GROW_FROM_LEFT;

		// Anchors on the right half of the screen open the popup to their left
		if (anchorRect.left >= ApplicationService.screenWidth / 2) {
			onTop = false;
			// The popup is shifted left of the anchor by the size_260 plus size_12 dimensions.
			xPos = anchorRect.left - (int) context.getResources().getDimension(R.dimen.size_260)
					- (int) context.getResources().getDimension(R.dimen.size_12);
			mAnimStyle = ANIM_GROW_FROM_RIGHT;
		}

		// onTop true pairs the up arrow with the left animation; false pairs the down arrow with
		// the right animation.
		arrowPos = (onTop) ? R.id.arrow_up : R.id.arrow_down;

		showArrow(arrowPos, mRootView.getHeight());

		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	private void showArrow(int whichArrow, int rootHeight) {
		// Exactly one of the two arrows is shown; the other is removed from layout.
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;

		showArrow.setVisibility(View.VISIBLE);
		hideArrow.setVisibility(View.GONE);
	}

	public void setAnimStyle(int mAnimStyle) {
		this.mAnimStyle = mAnimStyle;
	}

	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		final int arrowPos = mArrowUp.getMeasuredWidth() / 2;

		// Only onTop decides the window animation; the side chosen in show drives it.
		if (!onTop) {
			mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Right);
		} else {
			mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Left);
		}
	}

	public void setOnDismissListener(AirQuickAction.OnDismissListener listener) {
		// This object is registered as the base-class dismiss listener, so onDismiss below can
		// forward to the caller's listener.
		setOnDismissListener(this);
		mDismissListener = listener;
	}

	@Override
	public void onDismiss() {
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	/**
	 * Listener for item click
	 */
	public interface OnActionItemClickListener {
		public abstract void onItemClick(AirQuickAction source, int pos,
                                         int actionId);
	}

	public interface OnDismissListener {
		public abstract void onDismiss();
	}

	/**
	 * Blocks touches on the temperature seek bar while the device is not enabled.
	 */
	private void setSwitchEnable(final boolean isEnable) {
		// Each call replaces the previous touch listener; returning true consumes every touch so
		// the seek bar cannot move, and false passes touches through.
		temperatureSeekBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return !isEnable;
			}
		});
	}
}
