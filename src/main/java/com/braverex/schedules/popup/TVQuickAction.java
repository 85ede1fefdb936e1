/*
 * Shows a popup beside a device row that lets the user add a two-state device to the schedule
 * being edited and choose whether it is switched on or off. show looks up the device's entry in
 * AlarmDeviceFragment.deviceAlarms and sets both switches while their listeners are detached. It
 * then places the window on the side of the anchor that faces the screen centre. The two switch
 * listeners built in setRootViewId write changes through SchedulesDetailFragment into that shared
 * list, post refresh messages to handlers held in ApplicationService, and call startTimer. show
 * must run before the user can toggle, because both listeners read deviceItem.
 */
package com.braverex.schedules.popup;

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

import com.braverex.schedules.SchedulesDetailFragment;
import com.braverex.schedules.device.AlarmDeviceFragment;
import com.braverex.schedules.device.DeviceAlarm;
import com.braverex.schedules.device.DeviceSelectedFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

public class TVQuickAction extends BaseQuickAction {
    /**
     * Caller's listener, stored by setOnDismissListener and called from onDismiss.
     */
    private OnDismissListener mDismissListener;
    /**
     * Reset to false by each show; onDismiss forwards to the caller only while it is false.
     */
    private boolean mDidAction;

    private ImageView mArrowUp;
    private ImageView mArrowDown;
    private Animation mTrackAnim;

    private int mAnimStyle;
    private int mChildPos;
    private boolean mAnimateTrack;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Style codes kept in mAnimStyle; show sets GROW_FROM_LEFT or GROW_FROM_RIGHT to match the
     * side the popup opens on.
     */
    public static final int ANIM_GROW_FROM_LEFT = 1;

    public static final int ANIM_GROW_FROM_RIGHT = 2;

    public static final int ANIM_GROW_FROM_CENTER = 3;

    public static final int ANIM_AUTO = 4;

    //----------- control panel
    private SwitchButton onOffDeviceSwitch;
    private SwitchButton addDeviceSwitch;
    private TextView enableDeviceText;
    private TextView onOffDeviceText;
    private RelativeLayout onOffLayout;
    /**
     * Kept as fields so show and the add-switch listener can detach and reattach them around
     * setChecked calls made from code.
     */
    private CompoundButton.OnCheckedChangeListener onOffDeviceChangeListener, addDeviceChangeListener;

    // -----------
    private DeviceItem deviceItem;
    /**
     * Schedule entry for deviceItem: looked up in show, created on the first add, and set to null
     * on removal so a later add builds a fresh one.
     */
    private DeviceAlarm deviceAlarm;

    /**
     * The whole view is built through setRootViewId, so the switches and their listeners exist as
     * soon as the constructor returns; the animation style stays ANIM_AUTO until show picks a
     * side.
     */
    public TVQuickAction(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mTrackAnim = AnimationUtils.loadAnimation(context, R.anim.rail);
        mTrackAnim.setInterpolator(new Interpolator() {
            public float getInterpolation(float t) {
                // Pushes past the target area, then snaps back into place.
                // Equation for graphing: 1.2-((x*1.55)-1.1)^2

                final float inner = (t * 1.55f) - 1.1f;

                // Worked values: t = 0 gives 1.2 - 1.21 = -0.01, t near 0.71 gives the peak 1.2,
                // and t = 1 gives 1.2 - 0.2025 = 0.9975, so the curve overshoots and then settles
                // just under 1.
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
     * @param id Layout resource id
     */
    @Override
	public void setRootViewId(int id) {
        // Inflated with no parent, so the wrap-content layout params are set by hand below before
        // the view becomes the window content.
        mRootView = inflater.inflate(id, null);

        onOffLayout = (RelativeLayout) mRootView.findViewById(R.id.onOffLayout);
        onOffDeviceText = (TextView) mRootView.findViewById(R.id.onOffDeviceText);
        mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
        mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
        enableDeviceText = (TextView) mRootView.findViewById(R.id.enableDeviceText);
        addDeviceSwitch = (SwitchButton) mRootView.findViewById(R.id.addDeviceSwitch);
        onOffDeviceSwitch = (SwitchButton) mRootView.findViewById(R.id.onOffDeviceSwitch);

        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(mRootView);

        // Add switch: on puts deviceAlarm into the shared list and unlocks the on/off row; off
        // removes the entry and greys the row out.
        addDeviceChangeListener = new android.widget.CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (deviceAlarm == null) {
                    // Built only when the device is first added, taking 1 or 0 from the on/off
                    // switch's current state; it needs deviceItem, so show must have run first.
                    deviceAlarm = new DeviceAlarm(deviceItem.getRoomID(), deviceItem.getDevice(), deviceItem.getSetRegister(),
                            (onOffDeviceSwitch.isChecked()) ? 1 : 0, 0, deviceItem);

                }

                if (isChecked) {
                    SchedulesDetailFragment.addDevice(deviceAlarm, AlarmDeviceFragment.deviceAlarms);
                    //On
                    onOffDeviceSwitch.setEnabled(true);
                    onOffLayout.setAlpha(1f);
                } else {
                    SchedulesDetailFragment.deleteDevice(deviceAlarm, AlarmDeviceFragment.deviceAlarms);
                    deviceAlarm = null;
                    //Off
                    onOffDeviceSwitch.setEnabled(false);
                    onOffLayout.setAlpha(0.5f);
                    // The listener is detached so that resetting the switch to on does not reach
                    // onOffDeviceChangeListener and write a value for a device that was just
                    // removed; it is reattached right after.
                    onOffDeviceSwitch.setOnCheckedChangeListener(null);
                    onOffDeviceSwitch.setChecked(true);
                    onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);
                }

                // Add and remove both post UPDATE_ADD_DEVICE when that handler exists, then
                // REMOVE_DEVICE to the device-selected handler.
                if (ApplicationService.alarmDeviceFragmentHandler != null) {
                    ApplicationService.alarmDeviceFragmentHandler.sendEmptyMessage(AlarmDeviceFragment.UPDATE_ADD_DEVICE);
                }
                ApplicationService.deviceSelectedFragmentHandler.sendEmptyMessage(DeviceSelectedFragment.REMOVE_DEVICE);
                startTimer();
            }
        };
        addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);


        // On/off switch: stores 1 or 0 as the device's value in the shared list, then posts
        // UPDATE_ADD_DEVICE and CHANGE_DATA_DEVICE so both views refresh.
        onOffDeviceChangeListener = new android.widget.CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    //On
                    SchedulesDetailFragment.setDeviceValue(deviceItem, 1, AlarmDeviceFragment.deviceAlarms);
                } else {
                    //Off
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

    /**
     * Order matters here: deviceItem and deviceAlarm are set before the switches change, and both
     * listeners stay detached during the setChecked calls, so restoring saved state writes nothing
     * back to the schedule.
     */
    public void show(View anchor, DeviceItem deviceItem) {
        super.show();
        this.deviceItem = deviceItem;
        enableDeviceText.setText(ApplicationService.languageManager.getValue("context_add_device"));
        onOffDeviceText.setText(ApplicationService.languageManager.getValue("on_off_device"));
        this.deviceAlarm = SchedulesDetailFragment.getDeviceFromAlarm(deviceItem, AlarmDeviceFragment.deviceAlarms);

        addDeviceSwitch.setOnCheckedChangeListener(null);
        onOffDeviceSwitch.setOnCheckedChangeListener(null);
        // With an existing entry, the on/off switch mirrors its value, where 1 means on. Without
        // one, the row is disabled and left at on, so a new entry created by the add switch starts
        // with value 1.
        if (deviceAlarm != null) {
            addDeviceSwitch.setChecked(true);
            onOffDeviceSwitch.setChecked(deviceAlarm.getValue() == 1);
            //On
            onOffDeviceSwitch.setEnabled(true);
            onOffLayout.setAlpha(1f);

        } else {
            addDeviceSwitch.setChecked(false);
            //Off
            onOffDeviceSwitch.setEnabled(false);
            onOffDeviceSwitch.setChecked(true);
            onOffLayout.setAlpha(0.5f);
        }
        addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);
        onOffDeviceSwitch.setOnCheckedChangeListener(onOffDeviceChangeListener);
        // preShow runs after the content is filled in and before the view is measured for
        // placement.
        preShow();

        int[] location = new int[2];

        mDidAction = false;

        anchor.getLocationInWindow(location);

        // Anchor bounds in window coordinates: an anchor at (40, 300) sized 200 x 100 gives
        // Rect(40, 300, 240, 400).
        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());

        mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = mRootView.getMeasuredHeight();

        int xPos = anchorRect.left + anchorRect.width();
        // Centres the popup vertically on the anchor: with rootHeight 400 and the anchor above,
        // yPos = 300 - (200 - 50) = 150, while xPos 240 places it against the anchor's right edge.
        int yPos = anchorRect.top - (rootHeight / 2 - anchorRect.height() / 2);
        boolean onTop = true;

        int screenWidth = mWindowManager.getDefaultDisplay().getWidth();

        mAnimStyle = ANIM_GROW_FROM_LEFT;

        // An anchor in the right half of ApplicationService.screenWidth moves the popup to its
        // left, offset by the size_260 and size_12 dimensions; onTop then means "opens to the
        // right", not "above".
        if (anchorRect.left >= ApplicationService.screenWidth / 2) {
            onTop = false;
            xPos = anchorRect.left - (int) context.getResources().getDimension(R.dimen.size_260)
                    - (int) context.getResources().getDimension(R.dimen.size_12);
            mAnimStyle = ANIM_GROW_FROM_RIGHT;

        } else {
            onTop = true;
        }

        // The arrow choice follows the side picked above.
        showArrow(((onTop) ? R.id.arrow_up : R.id.arrow_down),
                mRootView.getHeight());
        setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

        // With NO_GRAVITY, xPos and yPos act as offsets from the window's top-left, matching the
        // getLocationInWindow coordinates.
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    /**
     * Show arrow
     *
     * @param whichArrow arrow type resource id
     * @param requestedX unused
     */
    private void showArrow(int whichArrow, int requestedX) {
        // One arrow is made visible and the other GONE, so the hidden one takes no layout space.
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
     * @param mAnimStyle animation style, default is set to ANIM_AUTO
     */
    public void setAnimStyle(int mAnimStyle) {
        // Overwritten by every show, so a value set here does not outlast the next call.
        this.mAnimStyle = mAnimStyle;
    }

    /**
     * Set animation style
     *
     * @param screenWidth screen width
     * @param requestedX  distance from left edge
     * @param onTop       TRUE if the popup is shown to the right of the anchor view (grows from the left)
     */
    private void setAnimationStyle(int screenWidth, int requestedX,
                                   boolean onTop) {
        int arrowPos = mArrowUp.getMeasuredWidth() / 2;
        // Only onTop decides the window animation: the Right style when the popup opens left of
        // the anchor, the Left style otherwise.
        if (!onTop) {
            mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Right);
        } else {
            mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Left);
        }
    }

    /**
     * Set listener on window dismissed.
     */
    public void setOnDismissListener(OnDismissListener listener) {
        // Passes this popup to the base class's setOnDismissListener, so dismissal reaches the
        // onDismiss below, which forwards to the caller's listener.
        setOnDismissListener(this);

        mDismissListener = listener;
    }

    @Override
    public void onDismiss() {
        // The caller is told only when a listener is set and mDidAction is still false.
        if (!mDidAction && mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    /**
     * Listener for item click
     */
    public interface OnActionItemClickListener {
        void onItemClick(TVQuickAction source, int pos, int actionId);
    }

    /**
     * Listener for window dismiss
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
