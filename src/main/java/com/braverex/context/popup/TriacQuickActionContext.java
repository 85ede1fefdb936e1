/*
 * Shows a popup beside an anchor view for one device of a context item. It has a switch that adds
 * the device to or removes it from the item's active devices, and a seek bar that stores a level
 * rounded down to a multiple of 10. The constructor seeds currentValue with 50 and inflates the
 * layout through setRootViewId, which wires the switch and seek bar listeners. show() must follow
 * with the item and device those listeners write to. show() loads the controls with the switch
 * listener detached, then measures the view and places the window to the right or left of the
 * anchor.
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

public class TriacQuickActionContext extends BaseQuickAction {
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private LayoutInflater inflater;
	private Animation mTrackAnim;
	private boolean mAnimateTrack;

	private OnDismissListener mDismissListener;
	private OnActionItemClickListener mItemClickListener;
	/**
	 * Cleared at the start of each show(); onDismiss() forwards to the caller's listener only
	 * while it is false.
	 */
	private boolean mDidAction;

	private int mChildPos;
	private int mAnimStyle;

	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_AUTO = 4;

	private ContextDevice contextDevice;
	private ContextItem contextItem;
	private SwitchButton addDeviceSwitch;
	private TextView enableDeviceText;

	private Context context;

	private RelativeLayout openLayout;
	private TextView openTitle;
	private TextView openValue;
	private SeekBar openSeekBar;
	/**
	 * Holds the level last shown or written. It is set only from 50 or from values rounded down to
	 * a decade, so it stays a multiple of 10. onProgressChanged compares against it to skip repeat
	 * writes.
	 */
	private int currentValue;
	/**
	 * Level shown and stored for an inactive device, and restored on the bar when the device is
	 * removed.
	 */
	private final int DEFAULT_VALUE = 50;

	public TriacQuickActionContext(Context context) {
		super(context);
		// Set before setRootViewId so the label and bar start at 50%.
		currentValue = DEFAULT_VALUE;

		this.context = context;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mTrackAnim = AnimationUtils.loadAnimation(context, R.anim.rail);
		mTrackAnim.setInterpolator(new Interpolator() {
			public float getInterpolation(float t) {
				// Pushes the track from left to right
				final float inner = (t * 1.55f) - 1.1f;

				return 1.2f - inner * inner;
			}
		});

		setRootViewId(R.layout.triac_quickaction);
		mAnimStyle = ANIM_AUTO;
		mAnimateTrack = true;
		mChildPos = 0;
	}

	/**
	 * Set root view.
	 * 
	 * @param id
	 *            Layout resource id
	 */
	@Override
	public void setRootViewId(int id) {
		mRootView = inflater.inflate(id, null);
		enableDeviceText = (TextView) mRootView
				.findViewById(R.id.enableDeviceText);
		openLayout = (RelativeLayout) mRootView.findViewById(R.id.openLayout);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
		addDeviceSwitch = (SwitchButton) mRootView
				.findViewById(R.id.addDeviceSwitch);
		openSeekBar = (SeekBar) mRootView.findViewById(R.id.openSeekBar);
		openValue = (TextView) mRootView.findViewById(R.id.openValue);
		openTitle = (TextView) mRootView.findViewById(R.id.openTitle);
		
		// The label and bar start from currentValue before any device is shown.
		openValue.setText(String.format(Locale.US, "%d%%", currentValue));
		openSeekBar.setProgress(currentValue);

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(mRootView);

		// setSwitchEnable makes seek bar touches follow the new active state. On removal,
		// currentValue is reset to 50 before setProgress, so the resulting onProgressChanged sees
		// no change and only relabels; the device's stored level is not rewritten here.
		addDeviceChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				contextDevice.setActive(isChecked);
				setSwitchEnable(isChecked);

				if (isChecked) {
					contextItem.addActiveDevice(contextDevice);
					openLayout.setAlpha(1);
				} else {
					contextItem.removeActiveDevice(contextDevice);
					currentValue = DEFAULT_VALUE;
					openSeekBar.setProgress(currentValue);
					openLayout.setAlpha((float) 0.5);
				}

				// The context device screen gets message 0 when its handler is registered. The
				// selected-device screen is told REMOVE_DEVICE only when the popup was opened from
				// that view.
				if (ApplicationService.contextDeviceFragmentHandler != null)
					ApplicationService.contextDeviceFragmentHandler
							.sendEmptyMessage(0);

				if (ApplicationService.isClickFromDeviceSelectedView)
					ApplicationService.deviceSelectedFragmentHandler
							.sendEmptyMessage(ContextDeviceSelectedFragment.REMOVE_DEVICE);

				startTimer();
			}
		};
		addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);

		// Dragging pauses the base class timer, and releasing restarts it.
		openSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				startTimer();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				cancelTimer();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Integer division rounds down to a decade: 57 becomes 50, 99 becomes 90 and 100
				// stays 100, so the label shows only multiples of 10.
				progress = (progress / 10) * 10;
				openValue.setText(String.format(Locale.US, "%d%%", progress));

				// Writes and messages go out only when the decade changes, so a drag from 51 to 58
				// sends nothing. Programmatic setProgress calls also land here, so callers set
				// currentValue first to keep them silent.
				if (currentValue != progress) {
					currentValue = progress;
					contextDevice.setOnOffValue(progress);

					ApplicationService.contextDeviceFragmentHandler
							.sendEmptyMessage(0);

					if (ApplicationService.isClickFromDeviceSelectedView)
						ApplicationService.deviceSelectedFragmentHandler
								.sendEmptyMessage(ContextDeviceSelectedFragment.CHANGE_VALUE_DEVICE);
				}
			}
		});
	}

	private CompoundButton.OnCheckedChangeListener addDeviceChangeListener;

	/**
	 * Show quickaction popup. Popup is automatically positioned, to the right
	 * or left of anchor view.
	 * 
	 */
	public void show(View anchor, ContextItem contextItemResponse,
			ContextDevice contextDeviceResponse) {
		super.show();
		contextItem = contextItemResponse;
		contextDevice = contextDeviceResponse;

		enableDeviceText.setText(ApplicationService.languageManager
				.getValue("context_add_device"));

		// A device of type "triac" gets the brightness label, and every other type gets the other
		// label key.
		if (contextDeviceResponse.getType().equals("triac")) {
			openTitle.setText(ApplicationService.languageManager
					.getValue("brightness"));
		} else {
			openTitle.setText(ApplicationService.languageManager
					.getValue("onpen_level"));
		}

		// Detached so the setChecked calls below do not change the device's active flag or the
		// item's list, and do not message or restart the timer.
		addDeviceSwitch.setOnCheckedChangeListener(null);

		addDeviceSwitch.setChecked(contextDeviceResponse.isActive());

		// An active device's level is rounded down for display: 73 shows as 70, and the stored 73
		// is left as it is because currentValue already matches when setProgress reaches
		// onProgressChanged. An inactive device has 50 written directly, and its bar is greyed and
		// made untouchable.
		if (contextDeviceResponse.isActive()) {
			addDeviceSwitch.setChecked(true);

			openLayout.setAlpha(1);
			setSwitchEnable(true);

			// set value open
			currentValue = (contextDeviceResponse.getOnOffValue() / 10) * 10;
			openSeekBar.setProgress(currentValue);
			openValue.setText(String.format(Locale.US, "%d%%", currentValue));
		} else {
			currentValue = DEFAULT_VALUE;
			openSeekBar.setProgress(currentValue);
			openValue.setText(String.format(Locale.US, "%d%%", currentValue));

			contextDevice.setOnOffValue(currentValue);
			openLayout.setAlpha((float) 0.5);

			setSwitchEnable(false);
		}

		addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);

		int xPos, yPos, arrowPos;

		preShow();

		int[] location = new int[2];

		mDidAction = false;

		anchor.getLocationInWindow(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = mRootView.getMeasuredHeight();

		boolean onTop = false;

		// automatically get X coord of popup (top left)
		xPos = anchorRect.left + anchorRect.width();

		// Centres the popup vertically on the anchor: top 300, height 100 and rootHeight 400 give
		// yPos 150.
		yPos = anchorRect.top - (rootHeight / 2 - anchorRect.height() / 2);

		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		mAnimStyle = ANIM_GROW_FROM_LEFT;

		// The split sits 20 left of half the screen width. With a width of 1080, any anchor whose
		// left edge is at 520 or more gets the popup to its left, at its left edge minus the
		// size_260 and size_12 dimensions.
		if (anchorRect.left >= ApplicationService.screenWidth / 2 - 20) {
			onTop = false;
			xPos = anchorRect.left
					- (int) (context.getResources().getDimension(R.dimen.size_260))
					- (int) (context.getResources().getDimension(R.dimen.size_12));
			mAnimStyle = ANIM_GROW_FROM_RIGHT;
		} else {
			onTop = true;
		}

		// A popup on the right (onTop true) shows arrow_up, one on the left shows arrow_down.
		arrowPos = onTop ? R.id.arrow_up : R.id.arrow_down;

		showArrow(arrowPos, mRootView.getHeight());

		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		// Window coordinates, matching getLocationInWindow used to build the anchor rectangle.
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Set animation style.
	 * 
	 * @param mScreenWidth
	 *            screen width
	 * @param requestedX
	 *            distance from left edge
	 * @param onTop
	 *            TRUE if the popup is displayed to the right of the anchor
	 *            view, FALSE if to the left
	 */
	private void setAnimationStyle(int mScreenWidth, int requestedX,
			boolean onTop) {
		int arrowPos = requestedX - mArrowUp.getMeasuredWidth() / 2;

		// The Right style is used when the popup opens to the left of the anchor, and the Left
		// style when it opens to the right.
		if (!onTop) {
			mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Right);
		} else {
			mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Left);
		}
	}

	/**
	 * Show arrow
	 * 
	 * @param whichArrow
	 *            arrow type resource id
	 * @param requestedX
	 *            unused
	 */
	private void showArrow(int whichArrow, int requestedX) {
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp
				: mArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown
				: mArrowUp;

		showArrow.setVisibility(View.VISIBLE);
		// GONE also takes the hidden arrow out of layout, so exactly one arrow occupies space.
		hideArrow.setVisibility(View.GONE);
	}

	/**
	 * Set listener for window dismiss.
	 * 
	 * @param listener
	 *            Listener
	 */
	public void setOnDismissListener(
			TriacQuickActionContext.OnDismissListener listener) {
		// Registers this popup with the base class dismiss hook so onDismiss() below runs, then
		// keeps the caller's listener to forward to.
		setOnDismissListener(this);

		this.mDismissListener = listener;
	}

	@Override
	public void onDismiss() {
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	/**
	 * Listener for item click
	 * 
	 */
	public interface OnActionItemClickListener {
		public abstract void onItemClick(TriacQuickActionContext source, int pos,
				int actionId);
	}

	/**
	 * Listener for window dismiss
	 * 
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}

	/**
	 * Each call replaces the seek bar's touch listener. While disabled it returns true and
	 * consumes every touch so the thumb cannot move. While enabled it returns false so the bar
	 * handles touches normally. Programmatic setProgress calls move the bar in either state.
	 */
	private void setSwitchEnable(final boolean isEnable) {
		// Swallow touches on the seek bar while disabled
		openSeekBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isEnable) {
					return true;
				}
				return false;
			}
		});
	}
}
