/*
 * Shows a popup beside an anchor view for one device of a context item. It has two switches: one
 * adds the device to or removes it from the item's active devices, and the other sets the device's
 * on/off value to 1 or 0. The constructor inflates the layout through setRootViewId, which wires
 * both switch listeners. show() must then supply the item and device those listeners write to.
 * show() loads the switch states with the listeners detached, then measures the view and places
 * the window to the right or left of the anchor. Each user toggle writes the device, messages the
 * ApplicationService handlers and calls startTimer().
 */
package com.braverex.context.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.context.deviceselected.ContextDeviceSelectedFragment;
import com.braverex.schedules.popup.BaseQuickAction;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextDevice;
import com.braverex.sync.interfaces.context.ContextItem;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

public class TVQuickActionContext extends BaseQuickAction {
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

	/**
	 * Values for mAnimStyle: show() records GROW_FROM_LEFT when the popup opens to the right of
	 * the anchor and GROW_FROM_RIGHT when it opens to the left.
	 */
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_AUTO = 4;

	private ContextDevice contextDevice;
	private ContextItem contextItem;
	private SwitchButton onOffDeviceSwitch;
	private SwitchButton addDeviceSwitch;
	private TextView onOffDeviceText;
	private TextView enableDeviceText;
	private RelativeLayout onOffLayout;

	private Context context;

	public TVQuickActionContext(Context context) {
		super(context);

		this.context = context;

		// Must be obtained before setRootViewId runs below, since that method inflates with it.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mTrackAnim = AnimationUtils.loadAnimation(context, R.anim.rail);
		// The curve starts just below zero, peaks above 1 and settles near 1: t=0 gives inner -1.1
		// and -0.01, t≈0.71 gives inner 0 and the peak 1.2, and t=1 gives inner 0.45 and 0.9975.
		mTrackAnim.setInterpolator(new Interpolator() {
			public float getInterpolation(float t) {
				// Pushes the track from left to right
				final float inner = (t * 1.55f) - 1.1f;

				return 1.2f - inner * inner;
			}
		});

		setRootViewId(R.layout.tv_quickaction);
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
		// Inflated without a parent, so WRAP_CONTENT layout params are attached explicitly before
		// the view becomes the window content.
		mRootView = inflater.inflate(id, null);
		onOffLayout = (RelativeLayout) mRootView
				.findViewById(R.id.onOffLayout);

		onOffDeviceText = (TextView) mRootView
				.findViewById(R.id.onOffDeviceText);

		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);

		enableDeviceText = (TextView) mRootView
				.findViewById(R.id.enableDeviceText);
		addDeviceSwitch = (SwitchButton) mRootView
				.findViewById(R.id.addDeviceSwitch);

		onOffDeviceSwitch = (SwitchButton) mRootView
				.findViewById(R.id.onOffDeviceSwitch);

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(mRootView);

		// Attached only while show() is not loading state, so it runs for user toggles. Removing
		// the device disables the on/off switch and drops its row to half alpha; adding it
		// restores both.
		addDeviceChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				contextDevice.setActive(isChecked);

				if (isChecked) {
					contextItem.addActiveDevice(contextDevice);
					onOffDeviceSwitch.setEnabled(true);
					onOffLayout.setAlpha(1);
				} else {
					contextItem.removeActiveDevice(contextDevice);
					onOffDeviceSwitch.setEnabled(false);
					onOffLayout.setAlpha((float) 0.5);

					// Reset the on/off switch to on without running its listener. The device's
					// stored on/off value is set to 1 to match, as show() does for inactive
					// devices, and no handler messages or startTimer() call go out for this reset.
					contextDevice.setOnOffValue(1);
					onOffDeviceSwitch.setOnCheckedChangeListener(null);
					onOffDeviceSwitch.setChecked(true);
					onOffDeviceSwitch
							.setOnCheckedChangeListener(onOffDeviceChangeListener);
				}

				// The context device screen gets message 0 whenever its handler is registered. The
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

		// Checked stores 1 and unchecked stores 0. Unlike the add listener, this one messages the
		// selected-device screen with CHANGE_VALUE_DEVICE whenever that handler is non-null,
		// whatever view opened the popup.
		onOffDeviceChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					contextDevice.setOnOffValue(1);
				} else {
					contextDevice.setOnOffValue(0);
				}

				if (ApplicationService.contextDeviceFragmentHandler != null)
					ApplicationService.contextDeviceFragmentHandler
							.sendEmptyMessage(0);

				if (ApplicationService.deviceSelectedFragmentHandler != null)
					ApplicationService.deviceSelectedFragmentHandler
							.sendEmptyMessage(ContextDeviceSelectedFragment.CHANGE_VALUE_DEVICE);

				startTimer();
			}
		};
		onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);
	}

	/**
	 * Kept as fields so show() and the add listener can detach them while setting switches in
	 * code, then reattach the same instances.
	 */
	private CompoundButton.OnCheckedChangeListener addDeviceChangeListener;
	private CompoundButton.OnCheckedChangeListener onOffDeviceChangeListener;

	/**
	 * Show quickaction popup. Popup is automatically positioned, to the right
	 * or left of anchor view.
	 * 
	 */
	public void show(View anchor, ContextItem contextItemResponse,
			ContextDevice contextDeviceResponse) {
		super.show();
		// Stores the item and device that both switch listeners act on until the next show().
		contextItem = contextItemResponse;
		contextDevice = contextDeviceResponse;

		enableDeviceText.setText(ApplicationService.languageManager
				.getValue("context_add_device"));
		onOffDeviceText.setText(ApplicationService.languageManager
				.getValue("on_off_device"));

		// With listeners detached, the setChecked calls below only change what is drawn. They do
		// not write the device, change the item's active list, message the handlers or restart the
		// timer.
		addDeviceSwitch.setOnCheckedChangeListener(null);
		onOffDeviceSwitch.setOnCheckedChangeListener(null);

		addDeviceSwitch.setChecked(contextDeviceResponse.isActive());

		// An active device shows its stored value, checked only when it equals 1. An inactive one
		// has its stored value forced to 1, and its on/off switch is shown checked but disabled at
		// half alpha.
		if (contextDeviceResponse.isActive()) {
			addDeviceSwitch.setChecked(true);

			// set stop/begin
			onOffDeviceSwitch.setChecked(contextDeviceResponse.getOnOffValue() == 1);
			onOffDeviceSwitch.setEnabled(true);

			onOffLayout.setAlpha(1);
		} else {
			contextDevice.setOnOffValue(1);
			
			onOffDeviceSwitch.setEnabled(false);
			onOffDeviceSwitch.setChecked(true);
			
			onOffLayout.setAlpha((float) 0.5);
		}

		addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);
		onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);

		int xPos, yPos, arrowPos;

		preShow();

		int[] location = new int[2];

		mDidAction = false;

		anchor.getLocationInWindow(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		// Measured here so the content height is known before the vertical position is computed.
		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = mRootView.getMeasuredHeight();

		boolean onTop = false;

		// automatically get X coord of popup (top left)
		xPos = anchorRect.left + anchorRect.width();

		// Centres the popup vertically on the anchor: anchor top 300 and height 100 with
		// rootHeight 400 gives yPos 300 - (200 - 50) = 150, so the popup spans 150 to 550 around
		// the anchor's centre at 350.
		yPos = anchorRect.top - (rootHeight / 2 - anchorRect.height() / 2);

		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		mAnimStyle = ANIM_GROW_FROM_LEFT;

		// Anchors whose left edge is at or past half of ApplicationService.screenWidth get the
		// popup to their left, at the anchor's left minus the size_260 and size_12 dimensions.
		// Otherwise it stays at the anchor's right edge. With a width of 1080, left 540 flips and
		// 539 does not.
		if (anchorRect.left >= ApplicationService.screenWidth / 2) {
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
		// GONE rather than INVISIBLE also takes the hidden arrow out of layout, so exactly one
		// arrow occupies space.
		hideArrow.setVisibility(View.GONE);
	}

	/**
	 * Set listener for window dismiss.
	 * 
	 * @param listener
	 *            Listener
	 */
	public void setOnDismissListener(
			TVQuickActionContext.OnDismissListener listener) {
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
		public abstract void onItemClick(TVQuickActionContext source, int pos,
				int actionId);
	}

	/**
	 * Listener for window dismiss
	 * 
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}
}
