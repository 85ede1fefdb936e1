/*
 * Shows a relay popup next to an anchor view with two switches: one adds the device to or removes
 * it from a context item, and one sets its on/off value. The constructor inflates
 * relay_quickaction through setRootViewId, which finds the views and builds both switch listeners.
 * Each show() call binds an item and device, sets the switches from the device without firing the
 * listeners, and places the window on whichever side of the anchor faces the screen's centre. User
 * changes then go to the model, to the ApplicationService handlers and to startTimer. show() must
 * come first, because the listeners use the bound item and device.
 */
package com.braverex.context.popup;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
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

public class RelayQuickActionContext extends BaseQuickAction
{
	/**
	 * Used in show() to turn dimension resources into pixel offsets.
	 */
	private Context context;
	private LayoutInflater inflater;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	/**
	 * Given the overshooting interpolator below when the constructor runs.
	 */
	private Animation mTrackAnim;
	private boolean mAnimateTrack;
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	private int mAnimStyle;
	private int mChildPos;
	/**
	 * Set false in show(); onDismiss() forwards a dismiss only while it is still false.
	 */
	private boolean mDidAction;

	/**
	 * show() stores ANIM_GROW_FROM_LEFT or ANIM_GROW_FROM_RIGHT in mAnimStyle, depending on which
	 * side of the anchor the popup opens.
	 */
	public final static int ANIM_GROW_FROM_LEFT = 1;
	public final static int ANIM_GROW_FROM_RIGHT = 2;
	public final static int ANIM_GROW_FROM_CENTER = 3;
	public final static int ANIM_AUTO = 4;

	private SwitchButton addDeviceSwitch;
	private SwitchButton onOffDeviceSwitch;
	private TextView onOffDeviceText;
	private TextView enableDeviceText;
	private CompoundButton.OnCheckedChangeListener addDeviceChangeListener;
	private CompoundButton.OnCheckedChangeListener onOffDeviceChangeListener;

	private RelativeLayout onOffLayout;
	private RelativeLayout mainLayout;

	/**
	 * Bound by each show() call and changed in place by the switch listeners.
	 */
	private ContextItem contextItem;
	private ContextDevice contextDevice;

	/**
	 * Constructor for default vertical layout
	 * 
	 * @param context
	 *            Context
	 */
	public RelayQuickActionContext(Context context)
	{
		super(context);
		this.context = context;
		// Must be set before setRootViewId at the end of the constructor, which inflates with it.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTrackAnim = AnimationUtils.loadAnimation(context, R.anim.rail);

		mAnimateTrack = true;
		mAnimStyle = ANIM_AUTO;

		mTrackAnim.setInterpolator(new Interpolator()
		{
			public float getInterpolation(float t)
			{
				// Pushes past the target area, then snaps back into place.
				// Equation for graphing: 1.2-((x*1.55)-1.1)^2
				final float inner = (t * 1.55f) - 1.1f;

				// Traced: t = 0 gives -0.01, t ≈ 0.71 reaches the 1.2 peak, and t = 1 ends at
				// 0.9975, which is just under the target.
				return 1.2f - inner * inner;
			}
		});

		// The override below runs here, so the switches, texts, arrows and listeners all exist
		// before show() is called.
		setRootViewId(R.layout.relay_quickaction);
		mChildPos = 0;
	}

	/**
	 * Set root view.
	 * 
	 * @param id
	 *            Layout resource id
	 */
	@Override
	public void setRootViewId(int id)
	{
		// No parent is given, so the root gets explicit WRAP_CONTENT params a few lines below.
		mRootView = inflater.inflate(id, null);

		onOffLayout = (RelativeLayout) mRootView.findViewById(R.id.onOffLayout);

		onOffDeviceText = (TextView) mRootView.findViewById(R.id.onOffDeviceText);
		enableDeviceText = (TextView) mRootView.findViewById(R.id.enableDeviceText);

		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);

		addDeviceSwitch = (SwitchButton) mRootView.findViewById(R.id.addDeviceSwitch);
		onOffDeviceSwitch = (SwitchButton) mRootView.findViewById(R.id.onOffDeviceSwitch);

		mainLayout = (RelativeLayout) mRootView.findViewById(R.id.mainLayout);

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(mRootView);
		// A clickable root takes touches inside the popup instead of letting them through.
		mRootView.setClickable(true);

		mainLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Log.e("PopupWindows", "mainLayout");
			}
		});

		// add/remove device from context
		addDeviceChangeListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				// The device flag changes first, then the item's active list is updated to match
				// it.
				contextDevice.setActive(isChecked);
				if (isChecked)
				{
					contextItem.addActiveDevice(contextDevice);
					onOffDeviceSwitch.setEnabled(true);
					onOffLayout.setAlpha(1);
				}
				else
				{
					contextItem.removeActiveDevice(contextDevice);
					onOffDeviceSwitch.setEnabled(false);
					// The on/off row is dimmed and its switch disabled while the device is not
					// part of the context.
					onOffLayout.setAlpha((float) 0.5);

					// The on/off switch is forced back to on while its listener is off. This
					// avoids sending extra handler messages or restarting the timer. The value
					// is set to 1 directly, the way show() leaves an inactive device.
					contextDevice.setOnOffValue(1);
					onOffDeviceSwitch.setOnCheckedChangeListener(null);
					onOffDeviceSwitch.setChecked(true);
					onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);

				}

				// Asks the context-device screen to refresh with message 0, if a handler is
				// registered.
				if (ApplicationService.contextDeviceFragmentHandler != null)
				{
					ApplicationService.contextDeviceFragmentHandler.sendEmptyMessage(0);
				}

				// REMOVE_DEVICE goes to the selected-device screen on both add and remove, but
				// only when the click came from that view.
				if (ApplicationService.isClickFromDeviceSelectedView)
					ApplicationService.deviceSelectedFragmentHandler.sendEmptyMessage(ContextDeviceSelectedFragment.REMOVE_DEVICE);

				// Restarts the base class timer after every add or remove.
				startTimer();

			}
		};

		addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);

		onOffDeviceChangeListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The switch state is stored as 1 for on and 0 for off.
				if (isChecked)
					contextDevice.setOnOffValue(1);
				else
					contextDevice.setOnOffValue(0);

				if (ApplicationService.contextDeviceFragmentHandler != null)
				{
					ApplicationService.contextDeviceFragmentHandler.sendEmptyMessage(0);

				}

				// CHANGE_VALUE_DEVICE is sent whenever this handler is present, whatever view the
				// click came from.
				if (ApplicationService.deviceSelectedFragmentHandler != null)
				{
					ApplicationService.deviceSelectedFragmentHandler.sendEmptyMessage(ContextDeviceSelectedFragment.CHANGE_VALUE_DEVICE);
				}

				startTimer();
			}
		};

		onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);
	}

	public void show(View anchor, ContextItem contextItem, ContextDevice contextDevice)
	{
		// The base show runs first; the item and device are bound after it.
		super.show();

		this.contextItem = contextItem;
		this.contextDevice = contextDevice;

		enableDeviceText.setText(ApplicationService.languageManager.getValue("context_add_device"));
		onOffDeviceText.setText(ApplicationService.languageManager.getValue("on_off_device"));

		// With the listeners off, the setChecked calls below do not write to the device, post
		// messages or restart the timer.
		addDeviceSwitch.setOnCheckedChangeListener(null);
		onOffDeviceSwitch.setOnCheckedChangeListener(null);

		addDeviceSwitch.setChecked(contextDevice.isActive());

		if (contextDevice.isActive())
		{
			// The switch shows on only for a value of 1; any other value shows off.
			onOffDeviceSwitch.setChecked(contextDevice.getOnOffValue() == 1);
			onOffLayout.setAlpha(1);
			onOffDeviceSwitch.setEnabled(true);
		}
		else
		{
			// neu contextDevice khong active thi set gia tri mac dinh la dang bat
			this.contextDevice.setOnOffValue(1);

			onOffDeviceSwitch.setEnabled(false);
			onOffLayout.setAlpha((float) 0.5);
			onOffDeviceSwitch.setChecked(true);
		}

		// Reattached once the switches reflect the device, so later changes come only from the
		// user.
		onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);
		addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);

		preShow();

		int xPos, yPos;

		int[] location = new int[2];
		boolean onRight = true;
		int rootWidth = 0;
		// Reset so that the next dismiss is passed on to mDismissListener.
		mDidAction = false;

		anchor.getLocationInWindow(location);

		// Window coordinates of the anchor, which match the x and y given to showAtLocation.
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// For example, a 300-high popup beside an anchor at top 400 with height 100 gets yPos =
		// 400 - (150 - 50) = 300, which centres it at 450.
		int rootHeight = mRootView.getMeasuredHeight();

		// A fixed width is used instead of a measured one; it only matters when the popup goes on
		// the anchor's left.
		rootWidth = (int) context.getResources().getDimension(R.dimen.size_260);

		// automatically get X coord of popup (top left)
		xPos = anchorRect.left + anchorRect.width();

		// vertically centered on the anchor
		yPos = anchorRect.top - (rootHeight / 2 - anchorRect.height() / 2);

		int displayWidth = mWindowManager.getDefaultDisplay().getWidth();

		// Starts as the right-side placement; the branch below switches sides.
		mAnimStyle = ANIM_GROW_FROM_LEFT;

		// anchor in the right half of the screen: show the popup on its left
		if (anchorRect.left >= ApplicationService.screenWidth / 2)
		{
			// The popup's right edge lands a size_12 gap before the anchor. For example, an anchor
			// at left 700 on a 1080-wide screen meets 700 >= 540 and comes here.
			xPos = anchorRect.left - rootWidth - (int) context.getResources().getDimension(R.dimen.size_12);
			mAnimStyle = ANIM_GROW_FROM_RIGHT;
			onRight = false;
		}

		// Right-side placement shows arrow_up; left-side placement shows arrow_down.
		showArrow(((onRight) ? R.id.arrow_up : R.id.arrow_down), mRootView.getHeight());

		setAnimationStyle(displayWidth, anchorRect.left, onRight);

		// NO_GRAVITY makes xPos and yPos the popup's top-left position.
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

	}

	/**
	 * Set animation style
	 * 
	 * @param screenWidth
	 *            screen width
	 * @param requestedX
	 *            distance from left edge
	 * @param onRight
	 *            TRUE if the popup is displayed on the right of the anchor
	 *            view, FALSE if on its left
	 */
	private void setAnimationStyle(int screenWidth, int requestedX, boolean onRight)
	{
		// The style depends only on onRight: Right when the popup is left of the anchor, Left
		// otherwise.
		if (!onRight)
		{
			mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Right);
		}
		else
			mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Left);

	}

	/**
	 * Show arrow
	 * 
	 * @param whichArrow
	 *            arrow type resource id
	 */
	private void showArrow(int whichArrow, int requestedX)
	{
		// Ids other than arrow_up pick the down arrow; the other arrow is set to GONE.
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;

		showArrow.setVisibility(View.VISIBLE);

		hideArrow.setVisibility(View.GONE);
	}

	/**
	 * Set listener for window dismissed.
	 */
	public void setOnDismissListener(RelayQuickActionContext.OnDismissListener listener)
	{
		// Dismissal of the window is sent to onDismiss() below, and the caller's listener is kept
		// for it.
		setOnDismissListener(this);

		mDismissListener = listener;
	}

	@Override
	public void onDismiss()
	{
		// The stored listener runs only if one was set and mDidAction is still false.
		if (!mDidAction
				&& mDismissListener != null)
		{
			mDismissListener.onDismiss();
		}
	}

	/**
	 * Listener for item click
	 * 
	 */
	public interface OnActionItemClickListener
	{
		/**
		 * Callback type that receives the popup, a position and an action id.
		 */
		public abstract void onItemClick(RelayQuickActionContext source, int pos, int actionId);
	}

	/**
	 * Listener for window dismiss
	 * 
	 */
	public interface OnDismissListener
	{
		/**
		 * Called from onDismiss() when the popup closes and mDidAction is false.
		 */
		public abstract void onDismiss();
	}
}
