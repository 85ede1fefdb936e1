/*
 * Shows a popup beside a dimmable device that lets the user add it to the schedule being edited
 * and pick its level in steps of 10. show loads the device's entry from
 * AlarmDeviceFragment.deviceAlarms and restores the add switch and seek bar while the switch
 * listener is detached. It locks the seek bar when the device is not added and places the window
 * on the side of the anchor facing the screen centre. The switch listener adds or removes the
 * entry, and the seek bar listener writes snapped levels through SchedulesDetailFragment. Both
 * notify fragments through handlers held in ApplicationService, and both need deviceItem, so show
 * must run first.
 */
package com.braverex.schedules.popup;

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

import com.braverex.schedules.SchedulesDetailFragment;
import com.braverex.schedules.device.AlarmDeviceFragment;
import com.braverex.schedules.device.DeviceAlarm;
import com.braverex.schedules.device.DeviceSelectedFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.Locale;

/**
 * Popup window for adding a dimmable device to a schedule and choosing its level.
 */
public class TriacQuickAction extends BaseQuickAction {
    /**
     * Caller's listener, stored by setOnDismissListener and called from onDismiss.
     */
    private OnDismissListener mDismissListener;
    /**
     * Reset to false by each show; onDismiss forwards only while it is false.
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
     * Style codes kept in mAnimStyle; show sets GROW_FROM_LEFT or GROW_FROM_RIGHT for the side it
     * opens on.
     */
    public static final int ANIM_GROW_FROM_LEFT = 1;

    public static final int ANIM_GROW_FROM_RIGHT = 2;

    public static final int ANIM_GROW_FROM_CENTER = 3;

    public static final int ANIM_AUTO = 4;

    //----------- control panel
    private SeekBar openSeekBar;
    private SwitchButton addDeviceSwitch;
    private TextView enableDeviceText, openTitle, openValue;
    private RelativeLayout openLayout;
    /**
     * Last snapped level. It starts at 50 and returns to 50 when the device is removed, a new
     * entry takes it as its value, and onProgressChanged compares against it to skip repeated
     * writes.
     */
    private int defaultValue = 50;
    /**
     * Kept as a field so show can detach and reattach it around setChecked.
     */
    private CompoundButton.OnCheckedChangeListener addDeviceChangeListener;

    // -----------
    private DeviceItem deviceItem;
    /**
     * Schedule entry for deviceItem: looked up in show, created on the first add, and set to null
     * on removal.
     */
    private DeviceAlarm deviceAlarm;

    /**
     * Constructor.
     *
     * @param context Context
     */

    public TriacQuickAction(Context context) {
        // The whole view and its listeners are built through setRootViewId, so they exist once the
        // constructor returns.
        super(context);
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mTrackAnim = AnimationUtils.loadAnimation(context, R.anim.rail);
        mTrackAnim.setInterpolator(new Interpolator() {
            public float getInterpolation(float t) {
                // Pushes past the target area, then snaps back into place.
                // Equation for graphing: 1.2-((x*1.55)-1.1)^2

                final float inner = (t * 1.55f) - 1.1f;

                // Worked values: t = 0 gives -0.01, t near 0.71 gives the peak 1.2, and t = 1
                // gives 0.9975, so the motion overshoots and then settles just under 1.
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
     * @param id Layout resource id
     */
    @Override
	public void setRootViewId(int id) {
        // Inflated with no parent, so the wrap-content layout params are set by hand before the
        // view becomes the content.
        mRootView = inflater.inflate(id, null);

        enableDeviceText = (TextView) mRootView.findViewById(R.id.enableDeviceText);
        openLayout = (RelativeLayout) mRootView.findViewById(R.id.openLayout);
        mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
        mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);

        addDeviceSwitch = (SwitchButton) mRootView.findViewById(R.id.addDeviceSwitch);
        openSeekBar = (SeekBar) mRootView.findViewById(R.id.openSeekBar);
        openValue = (TextView) mRootView.findViewById(R.id.openValue);
        openTitle = (TextView) mRootView.findViewById(R.id.openTitle);
        // The bar and its label start at 50% before any device is shown.
        openValue.setText(String.format(Locale.US, "%d%%", defaultValue));
        openSeekBar.setProgress(defaultValue);
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(mRootView);

        // Add switch: on puts the entry into the shared list and brightens the level row; off
        // removes it, resets the level and dims the row.
        addDeviceChangeListener = new android.widget.CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (deviceAlarm == null) {
                    // Created only on the first add, with the current defaultValue as its level.
                    deviceAlarm = new DeviceAlarm(deviceItem.getRoomID(), deviceItem.getDevice(), deviceItem.getSetRegister(), defaultValue,
                            0, deviceItem);

                }
                // Locks or unlocks the seek bar to match the switch before the list changes.
                setSwitchEnable(isChecked);

                if (isChecked) {
                    SchedulesDetailFragment.addDevice(deviceAlarm, AlarmDeviceFragment.deviceAlarms);
                    openLayout.setAlpha(1f);
                } else {
                    SchedulesDetailFragment.deleteDevice(deviceAlarm, AlarmDeviceFragment.deviceAlarms);
                    deviceAlarm = null;
                    // defaultValue is reset to 50 before setProgress(50), so onProgressChanged
                    // sees no change and writes no value for the removed device.
                    defaultValue = 50;
                    openSeekBar.setProgress(defaultValue);
                    openLayout.setAlpha(0.5f);
                }

                if (ApplicationService.alarmDeviceFragmentHandler != null) {
                    ApplicationService.alarmDeviceFragmentHandler.sendEmptyMessage(AlarmDeviceFragment.UPDATE_ADD_DEVICE);
                }
                // Both add and remove post UPDATE_ADD_DEVICE and REMOVE_DEVICE to whichever
                // handlers exist.
                if (ApplicationService.deviceSelectedFragmentHandler != null) {
                    ApplicationService.deviceSelectedFragmentHandler.sendEmptyMessage(DeviceSelectedFragment.REMOVE_DEVICE);
                }
                startTimer();
            }
        };
        addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);

        openSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // startTimer on release and cancelTimer on press bracket each drag of the bar.
                startTimer();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                cancelTimer();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Snap to steps of 10
                int value = progress - progress % 10;
                openValue.setText(String.format(Locale.US, "%d%%", value));
                // Writes only when the snapped step changes: progress 47 gives 47 - 7 = 40, and 41
                // through 49 all give 40, so dragging within one step sends nothing. Calls to
                // setProgress from code also pass through here.
                if (defaultValue != value) {
                    defaultValue = value;
                    SchedulesDetailFragment.setDeviceValue(deviceItem, defaultValue, AlarmDeviceFragment.deviceAlarms);
                    // The change goes to the device-selected view when the popup was opened from
                    // it; otherwise it goes to the alarm device list, each only if its handler
                    // exists.
                    if (!ApplicationService.isClickFromDeviceSelectedView) {
                        if (ApplicationService.alarmDeviceFragmentHandler != null) {
                            ApplicationService.alarmDeviceFragmentHandler.sendEmptyMessage(AlarmDeviceFragment.UPDATE_CHANGE_VALUE_DEVICE);
                        }
                    } else if (ApplicationService.deviceSelectedFragmentHandler != null) {
                        ApplicationService.deviceSelectedFragmentHandler.sendEmptyMessage(DeviceSelectedFragment.CHANGE_VALUE_DEVICE);
                    }

                }
            }
        });
    }

    public void show(View anchor, DeviceItem deviceItem) {
        super.show();

        this.deviceItem = deviceItem;
        enableDeviceText.setText(ApplicationService.languageManager.getValue("context_add_device"));
        // getType must not be null. A "triac" device shows the brightness key; any other type uses
        // the onpen_level key.
        if (deviceItem.getType().equals("triac"))
            openTitle.setText(ApplicationService.languageManager.getValue("brightness"));
        else
            openTitle.setText(ApplicationService.languageManager.getValue("onpen_level"));

        // null means the device is not yet in the schedule.
        this.deviceAlarm = SchedulesDetailFragment.getDeviceFromAlarm(deviceItem, AlarmDeviceFragment.deviceAlarms);
        // Detached so that setChecked below does not add or remove the entry.
        addDeviceSwitch.setOnCheckedChangeListener(null);
        if (deviceAlarm != null) {
            addDeviceSwitch.setChecked(true);
            // defaultValue is set to the snapped level before setProgress, so it matches after
            // snapping and nothing is written back.
            defaultValue = deviceAlarm.getValue() - deviceAlarm.getValue() % 10;
            openSeekBar.setProgress(deviceAlarm.getValue());
            openValue.setText(String.format(Locale.US, "%d%%", deviceAlarm.getValue()));
            openLayout.setAlpha(1f);
            setSwitchEnable(true);
        } else {
            // Not added: the bar is locked and left at 50, and because defaultValue is already 50,
            // setProgress writes nothing.
            addDeviceSwitch.setChecked(false);
            defaultValue = 50;
            openSeekBar.setProgress(defaultValue);
            openValue.setText(String.format(Locale.US, "%d%%", defaultValue));
            openLayout.setAlpha(0.5f);
            setSwitchEnable(false);
        }


        addDeviceSwitch.setOnCheckedChangeListener(addDeviceChangeListener);


        // preShow runs after the content is filled in and before the view is measured.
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
        // Centres the popup vertically on the anchor: rootHeight 400 with that anchor gives yPos =
        // 300 - (200 - 50) = 150, and xPos 240 sits against the anchor's right edge.
        int yPos = anchorRect.top - (rootHeight / 2 - anchorRect.height() / 2);
        boolean onTop = true;

        int screenWidth = mWindowManager.getDefaultDisplay().getWidth();

        mAnimStyle = ANIM_GROW_FROM_LEFT;

        // An anchor in the right half of ApplicationService.screenWidth puts the popup on its
        // left, offset by the size_260 and size_12 dimensions; onTop then means "opens to the
        // right".
        if (anchorRect.left >= ApplicationService.screenWidth / 2) {
            onTop = false;
            xPos = anchorRect.left - (int) context.getResources().getDimension(R.dimen.size_260)
                    - (int) context.getResources().getDimension(R.dimen.size_12);
            mAnimStyle = ANIM_GROW_FROM_RIGHT;

        } else {
            onTop = true;
        }

        // The arrow follows the side picked above.
        showArrow(((onTop) ? R.id.arrow_up : R.id.arrow_down),
                mRootView.getHeight());
        setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

        // With NO_GRAVITY, xPos and yPos are offsets from the window's top-left, matching the
        // coordinates from getLocationInWindow.
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    /**
     * Show arrow
     *
     * @param whichArrow arrow type resource id
     * @param requestedX unused
     */
    private void showArrow(int whichArrow, int requestedX) {
        // One arrow is made visible and the other GONE, so the hidden one takes no space.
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
        // Only onTop picks the window animation: the Right style when opening left of the anchor,
        // the Left style otherwise.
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
        // Passes this popup to the base class's setOnDismissListener, so dismissal reaches
        // onDismiss below, which forwards to the caller.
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
        void onItemClick(TriacQuickAction source, int pos, int actionId);
    }

    /**
     * Listener for window dismiss
     */
    public interface OnDismissListener {
        void onDismiss();
    }


    // Blocks touches on the seek bar while the device is not added
    private void setSwitchEnable(final boolean isEnable) {
        // Each call installs a fresh listener that captures isEnable. Returning true consumes the
        // touch so the bar does not receive it, while false lets it through to normal dragging.
        openSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isEnable;
            }
        });
    }
}
