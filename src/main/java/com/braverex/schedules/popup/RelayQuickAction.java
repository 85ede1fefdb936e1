/*
 * Builds the popup opened next to a device row from the relay_quickaction layout, pairing an
 * include-in-schedule switch with an on/off value switch. Construction inflates the views and
 * creates both switch listeners. show(anchor, item) reads the item's entry from
 * AlarmDeviceFragment.deviceAlarms, restores the switch states without firing listeners, and
 * chooses a side, arrow and animation from the anchor's horizontal position. Toggling either
 * switch changes that shared list through SchedulesDetailFragment static helpers, messages the
 * handlers kept on ApplicationService, and restarts the five-second auto-dismiss countdown
 * inherited from BaseQuickAction.
 */
package com.braverex.schedules.popup;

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

import com.braverex.schedules.SchedulesDetailFragment;
import com.braverex.schedules.device.AlarmDeviceFragment;
import com.braverex.schedules.device.DeviceAlarm;
import com.braverex.schedules.device.DeviceSelectedFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

public class RelayQuickAction extends BaseQuickAction {
    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_AUTO = 4;

    private ImageView mArrowUp;
    private ImageView mArrowDown;
    private Animation mTrackAnim;
    private LayoutInflater inflater;
    private Context context;
    private SwitchButton addDeviceSwitch;
    private SwitchButton onOffDeviceSwitch;
    private TextView enableDeviceText;
    private TextView onOffDeviceText;
    /**
     * Holds the shown item's entry in the shared list, or null when the item is not included; show
     * looks it up, and the add switch creates or clears it.
     */
    private DeviceAlarm deviceAlarm;
    private DeviceItem deviceItem;
    /**
     * These shadow BaseQuickAction's private fields of the same names; the dismiss methods
     * overridden below use these copies.
     */
    private boolean mDidAction;
    private RelativeLayout onOffLayout;

    private OnActionItemClickListener mItemClickListener;
    private OnDismissListener mDismissListener;
    private CompoundButton.OnCheckedChangeListener addDeviceChangeListener;
    private CompoundButton.OnCheckedChangeListener onOffDeviceChangeListener;

    private RelativeLayout mainLayout;


    private int mAnimStyle;
    private boolean mAnimateTrack;
    private int mChildPos;

    public RelayQuickAction(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Worked values for the custom curve: at input 0 the result is -0.01, at input 1 it is
        // 0.9975, and it peaks at 1.2 near input 0.71, where 1.55 * input - 1.1 reaches zero.
        mTrackAnim = AnimationUtils.loadAnimation(context, R.anim.rail);
        mTrackAnim.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                final float inner = (input * 1.55f) - 1.1f;
                return 1.2f - inner * inner;
            }
        });


        // Runs only after the inflater field is set, since the override inflates with it and
        // builds all the views and listeners used by show.
        setRootViewId(R.layout.relay_quickaction);

        mAnimStyle = ANIM_AUTO;
        mAnimateTrack = true;
        mChildPos = 0;
    }

    @Override
    public void setRootViewId(int id) {
        // Inflating with a null parent drops the layout's own params, which is why WRAP_CONTENT
        // params are set explicitly below.
        mRootView = inflater.inflate(id, null);
        onOffLayout = (RelativeLayout) mRootView.findViewById(R.id.onOffLayout);
        onOffDeviceText = (TextView) mRootView.findViewById(R.id.onOffDeviceText);
        enableDeviceText = (TextView) mRootView.findViewById(R.id.enableDeviceText);
        mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
        mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
        addDeviceSwitch = (SwitchButton) mRootView.findViewById(R.id.addDeviceSwitch);
        onOffDeviceSwitch = (SwitchButton) mRootView.findViewById(R.id.onOffDeviceSwitch);
        mainLayout = (RelativeLayout) mRootView.findViewById(R.id.mainLayout);

        mRootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(mRootView);

        mRootView.setClickable(true);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("PopupWindows", "mainLayout");
            }
        });
        // Including the device enables the on/off row, and excluding it greys the row out at half
        // alpha.
        addDeviceChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When no entry exists yet, one is created from the item's room, device and set
                // register, with value 1 if the on/off switch is checked and 0 otherwise.
                if (deviceAlarm == null) {
                    deviceAlarm = new DeviceAlarm(deviceItem.getRoomID(), deviceItem.getDevice(), deviceItem.getSetRegister(),
                            onOffDeviceSwitch.isChecked() ? 1 : 0, 0, deviceItem);
                }
                if (isChecked) {
                    SchedulesDetailFragment.addDevice(deviceAlarm, AlarmDeviceFragment.deviceAlarms);
                    onOffDeviceSwitch.setEnabled(true);
                    onOffLayout.setAlpha(1.0f);
                } else {
                    // Excluding clears the entry and resets the on/off switch to checked while its
                    // listener is removed, so no setDeviceValue call is made for a device that has
                    // just been deleted.
                    SchedulesDetailFragment.deleteDevice(deviceAlarm, AlarmDeviceFragment.deviceAlarms);
                    deviceAlarm = null;
                    onOffDeviceSwitch.setEnabled(false);
                    onOffLayout.setAlpha(0.5f);
                    onOffDeviceSwitch.setOnCheckedChangeListener(null);
                    onOffDeviceSwitch.setChecked(true);
                    onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);
                }
                // The first handler may be null and is checked; deviceSelectedFragmentHandler is
                // used unchecked, so it must exist before any toggle.
                if (ApplicationService.alarmDeviceFragmentHandler != null) {
                    ApplicationService.alarmDeviceFragmentHandler.sendEmptyMessage(AlarmDeviceFragment.UPDATE_ADD_DEVICE);
                }
                ApplicationService.deviceSelectedFragmentHandler.sendEmptyMessage(DeviceSelectedFragment.REMOVE_DEVICE);
                // Each toggle restarts the timer prepared in show, pushing auto-dismiss another
                // five seconds out.
                startTimer();
            }
        };
        addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);
        // Stores 1 for checked and 0 for unchecked as the item's value in the shared list, then
        // notifies both screens. The add listener reads this field only at call time, after it has
        // been assigned.
        onOffDeviceChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SchedulesDetailFragment.setDeviceValue(deviceItem, 1, AlarmDeviceFragment.deviceAlarms);
                } else {
                    SchedulesDetailFragment.setDeviceValue(deviceItem, 0, AlarmDeviceFragment.deviceAlarms);
                }
                if (ApplicationService.alarmDeviceFragmentHandler != null) {
                    ApplicationService.alarmDeviceFragmentHandler.sendEmptyMessage(AlarmDeviceFragment.UPDATE_ADD_DEVICE);
                }
                ApplicationService.deviceSelectedFragmentHandler.sendEmptyMessage(DeviceSelectedFragment.CHANGE_DATA_DEVICE);
                startTimer();
            }
        };
        onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);

    }


    public void show(View anchor, DeviceItem item) {
        // The base show replaces the timer with a new, unstarted one, so the popup only begins
        // counting down once a switch listener calls startTimer.
        super.show();
        deviceItem = item;
        enableDeviceText.setText(ApplicationService.languageManager.getValue("context_add_device"));
        onOffDeviceText.setText(ApplicationService.languageManager.getValue("on_off_device"));
        // A null result means the item has no entry yet and selects the else branch below.
        deviceAlarm = SchedulesDetailFragment.getDeviceFromAlarm(item, AlarmDeviceFragment.deviceAlarms);
        // Both listeners are removed while the switches mirror the stored entry, so restoring
        // state triggers no add, delete or value write.
        addDeviceSwitch.setOnCheckedChangeListener(null);
        onOffDeviceSwitch.setOnCheckedChangeListener(null);
        boolean arrowUp = true;
        if (deviceAlarm != null) {
            addDeviceSwitch.setChecked(true);
            onOffDeviceSwitch.setChecked(deviceAlarm.getValue() == 1);
            onOffDeviceSwitch.setEnabled(true);
            onOffLayout.setAlpha(1.0f);
        } else {
            addDeviceSwitch.setChecked(false);
            onOffDeviceSwitch.setEnabled(false);
            onOffLayout.setAlpha(0.5f);
            // With no entry, the on/off switch is preset to checked, so switching the device on
            // first creates an entry with value 1.
            onOffDeviceSwitch.setChecked(true);
        }
        onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);
        addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);
        preShow();


        final int[] anchorLocation = new int[2];

        // Cleared for each showing, so the dismiss listener is notified when the window closes.
        mDidAction = false;

        anchor.getLocationInWindow(anchorLocation);

        final Rect anchorRect = new Rect(anchorLocation[0],
                anchorLocation[1],
                anchorLocation[0] + anchor.getWidth(),
                anchorLocation[1] + anchor.getHeight());

        // The view is measured by hand because it is not laid out yet; its height is needed to
        // center the popup vertically on the anchor.
        mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int rootHeight = mRootView.getMeasuredHeight();

        int xPos = anchorRect.left + anchorRect.width();
        // For example, an anchor at top 200 with height 60 and a popup height of 180 gives yPos =
        // 200 - (90 - 30) = 140, centering both at 230.
        int yPos = anchorRect.top - (rootHeight / 2 - anchorRect.height() / 2);

        final int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        mAnimStyle = ANIM_GROW_FROM_LEFT;
        // When the anchor's left edge is at or past half of ApplicationService.screenWidth, the
        // popup moves to the anchor's left by the size_260 plus size_12 dimensions, shows the down
        // arrow and uses the right-side animation. Otherwise it sits against the anchor's right
        // edge.
        if (anchorRect.left >= ApplicationService.screenWidth / 2) {
            arrowUp = false;
            xPos = anchorRect.left - (int) context.getResources().getDimension(R.dimen.size_260) - (int) context.getResources().getDimension(R.dimen.size_12);
            mAnimStyle = ANIM_GROW_FROM_RIGHT;
        }

        showArrow(arrowUp ? R.id.arrow_up : R.id.arrow_down, mRootView.getHeight());

        // Only the arrowUp flag decides the animation; the width passed here comes from the window
        // manager, not ApplicationService.screenWidth.
        setAnimationStyle(screenWidth, anchorRect.left, arrowUp);

        // With NO_GRAVITY, xPos and yPos are taken as absolute coordinates in the window.
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    public void setAnimStyle(int mAnimStyle) {
        this.mAnimStyle = mAnimStyle;
    }

    /**
     * Set animation style
     *
     * @param screenWidth screen width
     * @param requestedX  distance of the anchor from the left edge
     * @param onTop       TRUE if the popup is shown to the right of the anchor view,
     *                    FALSE if shown to the left
     */
    private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        int arrowPos = mArrowUp.getMeasuredWidth() / 2;

        if (!onTop) {
            mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Right);
        } else {
            mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Left);
        }

    }

    /**
     * Show arrow
     *
     * @param whichArrow arrow type resource id
     * @param requestedX unused
     */
    private void showArrow(int whichArrow, int requestedX) {
        // One arrow is shown and the other is set GONE, so the hidden arrow takes no space in the
        // layout.
        final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
        final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;

        showArrow.setVisibility(View.VISIBLE);
        hideArrow.setVisibility(View.GONE);
    }

    /**
     * Set listener on window dismissed.
     *
     * @param listener
     */
    public void setOnDismissListener(OnDismissListener listener) {
        // Passes this object, as a PopupWindow.OnDismissListener, to the inherited setter so that
        // closing the window calls onDismiss below; the caller's listener is kept for forwarding.
        setOnDismissListener(this);

        mDismissListener = listener;
    }

    /**
     * Listener for item click
     *
     */
    public interface OnActionItemClickListener {
        public abstract void onItemClick(RelayQuickAction source, int pos,
                                         int actionId);
    }

    /**
     * Listener for window dismiss
     *
     */
    public interface OnDismissListener {
        public abstract void onDismiss();
    }

    @Override
    public void onDismiss() {
        // The dismiss listener is called only if one is set and mDidAction is still false, which
        // show guarantees at each opening.
        if (!mDidAction && mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

}
