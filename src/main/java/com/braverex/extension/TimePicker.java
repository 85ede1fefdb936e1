/*
 * A hidden-by-default hour and minute picker that draws "HH : MM" text over a background image
 * with four arrow buttons, two for hours on the left and two for minutes on the right. Each
 * button's click action moves its field within the configured bounds, wrapping at the ends, and
 * then redraws through UpdateTime. present hides the picker when a press lands outside its
 * children and, on pointer-up over any of the four buttons, calls the action given to
 * registerChangeEvent. Hour and minute bounds are kept separately, so minMinute and maxMinute
 * apply within every hour, and a minute wrap never changes the hour.
 */
package com.braverex.extension;

import com.braverex.glui.FontManager;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLPointerState;
import com.braverex.glui.GLText;
import com.braverex.glui.TextureManager;

public class TimePicker extends GLContainer {
    private GLObject changeOwner = null;
    private GLObject.GLAction changeAction = null;

    private GLImage ground;
    private GLText time;

    private int hour = 0;
    private int minute = 0;

    private int step = 1;

    private int minHour = 0;
    private int minMinute = 0;

    private int maxHour = 23;
    private int maxMinute = 59;

    private PickerButton hourPrev;
    private PickerButton hourNext;

    private PickerButton minutePrev;
    private PickerButton minuteNext;

    public TimePicker() {
        ground = new GLImage(TextureManager.loadTextureFromUI("main/time_picker_ground1.png"));
        // The background and hourPrev share the top-left corner (-101, -121); hourNext sits below
        // it at y -64, and the minute buttons use the same two rows at x 16.
        ground.setLocation(-101, -121);
        ground.enableDetect(true);
        add(ground);

        time = new GLText(FontManager.createClearTypeFont(48, 0, "SEGOEUIL.TTF"), "00 : 00");
        add(time);

        hourPrev = new PickerButton(TextureManager.loadTextureFromUI("main/hour_prev.png"));
        hourPrev.setLocation(-101, -121);
        add(hourPrev);
        hourPrev.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                OnHourPrevTap();
            }
        });

        hourNext = new PickerButton(TextureManager.loadTextureFromUI("main/hour_next.png"));
        hourNext.setLocation(-101, -64);
        add(hourNext);
        hourNext.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                OnHourNextTap();
            }
        });

        minutePrev = new PickerButton(TextureManager.loadTextureFromUI("main/minute_prev.png"));
        minutePrev.setLocation(16, -121);
        add(minutePrev);
        minutePrev.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                OnMinutePrevTap();
            }
        });

        minuteNext = new PickerButton(TextureManager.loadTextureFromUI("main/minute_next.png"));
        minuteNext.setLocation(16, -64);
        add(minuteNext);
        minuteNext.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                OnMinuteNextTap();
            }
        });

        // Draws the initial fields, so the picker shows "00 : 00" until setTime is called.
        UpdateTime();

        // The picker starts hidden, and the caller must call setVisible(true) to show it.
        setVisible(false);
    }

    @Override
    public void present(GLContext context) {
        super.present(context);

        // A press whose target is not one of this container's children (find returns a negative
        // index) closes the picker, so tapping elsewhere dismisses it.
        if (context.pressed && find((GLObject) context.owner) < 0)
            setVisible(false);

        // The change callback runs only on pointer-up over an arrow button and only after
        // registerChangeEvent has set both the owner and the action; taps on the background or
        // text do not trigger it.
        if (changeOwner != null && changeAction != null && context.pointerState == GLPointerState.PointerUp) {
            if (context.owner == hourPrev || context.owner == hourNext
                    || context.owner == minutePrev || context.owner == minuteNext) {
                changeAction.onAction(changeOwner);
            }
        }
    }

    /**
     * Stores the values as passed and redraws; no rounding to step or bounds check happens here,
     * because those apply only in the tap handlers.
     */
    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        UpdateTime();
    }

    public void setMinuteStep(int step) {
        this.step = step;
        // Rounds the current minute down to a multiple of the new step, e.g. step 15 with minute
        // 37 gives 37 - 7 = 30.
        minute = minute - (minute % step);
        UpdateTime();
    }

    /**
     * The bounds are only stored, and the current time is neither adjusted nor redrawn until the
     * next tap.
     */
    public void setMinTime(int hour, int minute) {
        this.minHour = hour;
        this.minMinute = minute;
    }

    public void setMaxTime(int hour, int minute) {
        this.maxHour = hour;
        this.maxMinute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public void registerChangeEvent(GLObject object, GLObject.GLAction action) {
        changeOwner = object;
        changeAction = action;
    }

    private void OnHourPrevTap() {
        // At minHour the value wraps to maxHour, so with the defaults a tap at 0 gives 23.
        if (hour > minHour) {
            hour--;
        } else {
            hour = maxHour;
        }
        UpdateTime();
    }

    private void OnHourNextTap() {
        if (hour < maxHour) {
            hour++;
        } else {
            hour = minHour;
        }
        UpdateTime();
    }

    /**
     * Moves back by step. If that would pass below minMinute, jumps to the last step multiple at or
     * below maxMinute instead.
     */
    private void OnMinutePrevTap() {
        if (minute - step >= minMinute) {
            minute -= step;
        } else {
            // With step 15 and maxMinute 59 this gives 59 - 14 = 45, which keeps the minute on the
            // step grid.
            minute = maxMinute - (maxMinute % step);
        }
        UpdateTime();
    }

    /**
     * Moves forward by step. If that would pass maxMinute, jumps to minMinute instead.
     */
    private void OnMinuteNextTap() {
        if (minute + step <= maxMinute) {
            minute += step;
        } else {
            // With step 15 at minute 45, 45 + 15 = 60 exceeds 59, so the minute returns to
            // minMinute (0 by default).
            minute = minMinute;
        }
        UpdateTime();
    }

    private void UpdateTime() {
        // %02d pads each field, so hour 7 and minute 5 show "07 : 05". The text is centered
        // horizontally on x 8 and shifted down from y -67 by half its height.
        time.setText(String.format("%02d : %02d", hour, minute));
        time.setLocation(8.0f - time.getWidth() / 2.0f, -67.0f + time.getHeight() / 2.0f);
    }
}
