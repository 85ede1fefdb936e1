/*
 * The constructor inflates the air_quickaction layout and installs three control listeners, and
 * show() binds a ContextItem and ContextDevice and places the popup beside the anchor. The
 * controls write straight into the bound device. The add switch sets its active flag and its place
 * in the context's active list. The on/off switch sets its on/off value to 1 or 0. The seek bar
 * writes the temperature, progress plus 18, into register 1. After each change, refresh messages
 * go to the ApplicationService handlers. show() must run before any control fires, because the
 * listeners dereference contextDevice and contextItem.
 */
package com.braverex.context.popup;

import android.content.Context;
import android.graphics.Rect;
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

import com.braverex.context.deviceselected.ContextDeviceSelectedFragment;
import com.braverex.schedules.popup.BaseQuickAction;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextDevice;
import com.braverex.sync.interfaces.context.ContextItem;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.Locale;

/**
 * Popup shown beside an anchor view for setting up an air conditioner
 * device of a context: adding it, switching it on or off and choosing
 * its temperature.
 */
public class AirQuickActionContext extends BaseQuickAction {
	/** Arrow pointing up */
	private ImageView mArrowUp;
	/** Arrow pointing down */
	private ImageView mArrowDown;
	/** Animation style that the action track will use when starting */
	private Animation mTrackAnim;

	private OnActionItemClickListener mItemClickListener;
	/**
	 * Called from onDismiss only while mDidAction is false.
	 */
	private OnDismissListener mDismissListener;

	private SwitchButton addDeviceSwitch;
	private SwitchButton onOffDeviceSwitch;

	private RelativeLayout onOffLayout;
	private RelativeLayout temperatureLayout;

	private TextView temperatureValue;
	private TextView onOffDeviceText;
	private TextView temperatureTitle;
	private TextView enableDeviceText;

	private SeekBar temperatureSeekBar;

	private LayoutInflater inflater;

	/**
	 * Reset to false on each show(); onDismiss forwards to mDismissListener only while it is
	 * false.
	 */
	private boolean mDidAction;

	private int mChildPos;
	/**
	 * Current temperature in degrees. The seek bar's progress is this minus 18, so the default of
	 * 25 is progress 7.
	 */
	private int defaultValue = 25;
	private int mAnimStyle;

	private boolean mAnimateTrack;

	private ContextDevice contextDevice;
	private ContextItem contextItem;
	
	/**
	 * Kept as fields so show() and the add-switch handler can detach them while setting a switch
	 * in code, then put them back.
	 */
	private CompoundButton.OnCheckedChangeListener addDeviceChangeListener;
	private CompoundButton.OnCheckedChangeListener onOffDeviceChangeListener;
	private Context context;
	
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_AUTO = 4;

	/**
	 * Constructor
	 * 
	 * @param context  Context
	 */
	public AirQuickActionContext(Context context) {
		super(context);
				
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTrackAnim = AnimationUtils.loadAnimation(context,
				R.anim.rail);

		mTrackAnim.setInterpolator(new Interpolator() {
			public float getInterpolation(float t) {
				// Pushes past the target area, then snaps back into place.
				// Equation for graphing: 1.2-((x*1.55)-1.1)^2
				final float inner = (t * 1.55f) - 1.1f;

				// Worked values: t=0 gives inner -1.1 and 1.2-1.21 = -0.01; the peak of 1.2 comes
				// near t=0.71 (1.1/1.55); t=1 gives inner 0.45 and 1.2-0.2025 = 0.9975.
				return 1.2f - inner * inner;
			}
		});

		setRootViewId(R.layout.air_quickaction);

		mAnimStyle = ANIM_AUTO;
		mAnimateTrack = true;
		mChildPos = 0;
	}

	/**
	 * Set root view.
	 * 
	 * @param id Layout resource id
	 */
	@Override
	public void setRootViewId(int id) {
		// Besides inflating the root, this finds every control and creates the three listeners, so
		// calling it again replaces all views and listeners.
		mRootView = inflater.inflate(id, null);
		onOffLayout = (RelativeLayout) mRootView.findViewById(R.id.onOffLayout);
		temperatureLayout = (RelativeLayout) mRootView.findViewById(R.id.temperatureLayout);
	
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);

		addDeviceSwitch = (SwitchButton) mRootView.findViewById(R.id.addDeviceSwitch);
		onOffDeviceSwitch = (SwitchButton) mRootView.findViewById(R.id.onOffDeviceSwitch);
		temperatureValue = (TextView) mRootView.findViewById(R.id.temperatureValue);
		temperatureSeekBar = (SeekBar) mRootView.findViewById(R.id.temperatureSeekBar);
		onOffDeviceText = (TextView) mRootView.findViewById(R.id.onOffDeviceText);
		temperatureTitle = (TextView) mRootView.findViewById(R.id.temperatureTitle);
		enableDeviceText = (TextView) mRootView.findViewById(R.id.enableDeviceText);

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(mRootView);
		addDeviceChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setSwitchEnable blocks or allows touches on the seek bar, and the on/off switch
				// is enabled to match the add switch.
				contextDevice.setActive(isChecked);
				setSwitchEnable(isChecked);
				contextItem.addActiveDevice(contextDevice);
				onOffDeviceSwitch.setEnabled(isChecked);
				// Checked: the controls return to full opacity. Unchecked: the device leaves the
				// active list, and its controls are reset to on and 25 degrees and dimmed to half.
				// The temperature listener stays attached during setProgress(7), so register 1 is
				// written with 25 whenever the progress actually changes.
				if (isChecked) {
					contextItem.addActiveDevice(contextDevice);
					onOffLayout.setAlpha(1f);
					temperatureLayout.setAlpha(1f);
				} else {
					contextItem.removeActiveDevice(contextDevice);
					// The listener is detached while the switch is reset to on, so the reset does
					// not post handler messages; the value is set to 1 directly, as show() does.
					contextDevice.setOnOffValue(1);
					onOffDeviceSwitch.setOnCheckedChangeListener(null);
					onOffDeviceSwitch.setChecked(true);
					onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);
					defaultValue = 25;
					temperatureSeekBar.setProgress(defaultValue - 18);
					onOffLayout.setAlpha(0.5f);
					temperatureLayout.setAlpha(0.5f);
				}
				if (ApplicationService.contextDeviceFragmentHandler != null) {
					ApplicationService.contextDeviceFragmentHandler.sendEmptyMessage(0);
				}
				
				// When the popup was opened from the selected-devices view, REMOVE_DEVICE is sent
				// whatever the new switch state is.
				if (ApplicationService.isClickFromDeviceSelectedView) {
					ApplicationService.deviceSelectedFragmentHandler.sendEmptyMessage(ContextDeviceSelectedFragment.REMOVE_DEVICE);
				}
				
				// Each control calls the inherited startTimer() after a change. The seek bar
				// cancels it while the thumb is held and starts it again on release.
				startTimer();
			}
		};
		addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);
		
		onOffDeviceChangeListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked maps to 1 and unchecked to 0. Either handler is told only if it is set.
				if (isChecked) {
					contextDevice.setOnOffValue(1);
				} else {
					contextDevice.setOnOffValue(0);
				}
				
				if (ApplicationService.contextDeviceFragmentHandler != null) {
					ApplicationService.contextDeviceFragmentHandler.sendEmptyMessage(0);
				}
				
				if (ApplicationService.deviceSelectedFragmentHandler != null) {
					ApplicationService.deviceSelectedFragmentHandler.sendEmptyMessage(ContextDeviceSelectedFragment.CHANGE_VALUE_DEVICE);
				}
				
				startTimer();
			}
		};
		onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);
		
		temperatureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				ApplicationService.contextDeviceFragmentHandler.sendEmptyMessage(0);
				startTimer();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				cancelTimer();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The seek bar starts at 18 degrees
				defaultValue = progress + 18;
				temperatureValue.setText(String.format(java.util.Locale.US, "%d%s", defaultValue, "℃"));
				// Register index 1 holds the temperature. This also runs for setProgress calls
				// made in code, so show() and the add-switch reset write the register too. For
				// example, progress 7 writes 25.
				contextDevice.getRegisters().get(1).setValue(defaultValue);
			}
		});
	}

	/**
	 * Set listener for action item clicked.
	 * 
	 * @param listener Listener
	 */
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Show quickaction popup. Popup is automatically positioned, depending on
	 * anchor view.
	 * 
	 * @param anchor Reference to anchor view
	 * @param contextItem ContextItem item
	 * @param contextDevice Device with context
	 */
	public void show(View anchor, ContextItem contextItem, ContextDevice contextDevice) {
		super.show();
		
		// Both must be assigned before the setProgress calls below, since onProgressChanged writes
		// into contextDevice.
		this.contextItem = contextItem;
		this.contextDevice = contextDevice;
		
		enableDeviceText.setText(ApplicationService.languageManager.getValue("context_add_device"));
		onOffDeviceText.setText(ApplicationService.languageManager.getValue("on_off_device"));
		temperatureTitle.setText(ApplicationService.languageManager.getValue("schedule_temperature"));
		
		// The add switch is set with its listener detached, so opening the popup does not count as
		// a user toggle.
		addDeviceSwitch.setOnCheckedChangeListener(null);
		addDeviceSwitch.setChecked(contextDevice.isActive());
		addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);
		if (contextDevice.isActive()) {
			addDeviceSwitch.setOnCheckedChangeListener(null);
			addDeviceSwitch.setChecked(true);
			addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);
			
			onOffDeviceSwitch.setOnCheckedChangeListener(null);
			onOffDeviceSwitch.setChecked(contextDevice.getOnOffValue() == 1);
			onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);
			
			// The stored temperature becomes progress by subtracting 18. For example, a register
			// value of 22 gives progress 4.
			temperatureSeekBar.setProgress(contextDevice.getRegisters().get(1).getValue() - 18);
			temperatureValue.setText(String.format(java.util.Locale.US, "%d%s",contextDevice.getRegisters().get(1).getValue(),"℃"));
			
			setSwitchEnable(true);
			onOffDeviceSwitch.setEnabled(true);
			onOffLayout.setAlpha(1f);
			temperatureLayout.setAlpha(1f);
		} else {
			// An inactive device is forced to on (1) and shown at 25 degrees, with its controls
			// disabled and at half opacity until the add switch is turned on.
			contextDevice.setOnOffValue(1);
			
			addDeviceSwitch.setOnCheckedChangeListener(null);
			addDeviceSwitch.setChecked(false);
			addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);
			
			defaultValue = 25;
			temperatureSeekBar.setProgress(defaultValue - 18);
			temperatureValue.setText(String.format(java.util.Locale.US, "%d%s", defaultValue, "℃"));
			
			setSwitchEnable(false);
			onOffDeviceSwitch.setEnabled(false);
			
			onOffDeviceSwitch.setOnCheckedChangeListener(null);
			onOffDeviceSwitch.setChecked(true);
			onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);
			
			onOffLayout.setAlpha(0.5f);
			temperatureLayout.setAlpha(0.5f);
		}
		
		preShow();

		int xPos = 0, yPos;
		int[] location = new int[2];
		mDidAction = false;
		anchor.getLocationInWindow(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = mRootView.getMeasuredHeight();
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();

		// automatically get X coord of popup (top left)
		xPos = anchorRect.left + anchorRect.width();
		// Centres the popup vertically on the anchor. With anchor top 400, height 100 and popup
		// height 300, yPos is 400-(150-50) = 300, so the popup spans 300 to 600 around the
		// anchor's middle at 450.
		yPos = anchorRect.top - ((rootHeight / 2) - (anchorRect.height() / 2));
		boolean onTop = true;
		mAnimStyle = ANIM_GROW_FROM_LEFT;
		
		// Anchors in the left half of ApplicationService.screenWidth get the popup to their right
		// edge. For example, left 100 and width 80 give xPos 180. Others get it to their left,
		// offset by the size_260 and size_12 dimensions. Here onTop only records that side: true
		// gives arrow_up and the left animation.
		if (anchorRect.left < ApplicationService.screenWidth / 2) {
			xPos = anchorRect.left + anchorRect.width();
		} else {
			xPos = (anchorRect.left - (int) context.getResources()
					.getDimension(R.dimen.size_260))
					- (int) context.getResources().getDimension(
							R.dimen.size_12);
			onTop = false;
			mAnimStyle = ANIM_GROW_FROM_RIGHT;
		}

		showArrow(((onTop) ? R.id.arrow_up : R.id.arrow_down),
				mRootView.getHeight());

		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		// The coordinates come from getLocationInWindow, so they are window-relative, and
		// NO_GRAVITY applies them as the popup's top-left corner.
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Show arrow
	 * 
	 * @param whichArrow arrow type resource id
	 * @param anchorHeight height of the root view (unused)
	 */
	private void showArrow(int whichArrow, int anchorHeight) {
		// Shows exactly one of the two arrows and hides the other.
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp
				: mArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown
				: mArrowUp;
		showArrow.setVisibility(View.VISIBLE);

		hideArrow.setVisibility(View.GONE);
	}

	/**
	 * Set animation style
	 * 
	 * @param screenWidth screen width
	 * @param requestedX distance from left edge
	 * @param onTop flag to indicate where the popup should be displayed. Set
	 *            TRUE if displayed on top of anchor view and vice versa
	 */
	private void setAnimationStyle(int screenWidth, int requestedX,
			boolean onTop) {
		int arrowPos = requestedX - mArrowUp.getMeasuredWidth() / 2;

		// A popup placed left of its anchor uses the Right animation style, and one placed right
		// of it uses the Left style.
		if (!onTop) {
			mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Right);
		} else {
			mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Left);
		}
	}


	/**
	 * Set listener on window dismissed.
	 * 
	 * @param listener
	 */
	public void setOnDismissListener(OnDismissListener listener) {
		// Registers this object through the inherited overload, then stores the caller's listener,
		// which onDismiss forwards to.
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
		public abstract void onItemClick(AirQuickActionContext source, int pos,
				int actionId);
	}

	/**
	 * Listener for window dismiss
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}
	
	/**
	 * Each call replaces the seek bar's touch listener. Returning true consumes every touch, so
	 * the bar cannot be dragged while disabled. Returning false lets the SeekBar handle touches as
	 * usual.
	 */
	private void setSwitchEnable(final boolean isEnable) {
		temperatureSeekBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return !isEnable;
			}
		});
	}
}
