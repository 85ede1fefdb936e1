/*
 * Shows and edits the schedules of one TV device as a scrollable list of rows. Each present pass
 * first syncs the rows with the stored DeviceSchedule, adding or removing rows whenever the counts
 * differ. It then sends any pending edit once the application's idle time passes 1000.0. Rows
 * report edits and channel requests as messages; processMessage records which row is being edited
 * and its position in allScheduleContainer, and the channel picker writes the chosen number back
 * into the row. New and edited schedules go to deviceScheduleService as item XML strings built in
 * the shared startTime, stopTime, enable, recurrent and scheduleInfo fields.
 */
package com.braverex.device.schedule;

import com.braverex.glui.GLContext;
import com.braverex.glui.GLObject;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.device.DeviceSchedule;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.braverex.sync.network.Conversion;

import java.util.Locale;

import org.joda.time.DateTime;

public class TVSchedule extends ScheduleContainer {

    /**
     * Row whose channel is being chosen in the picker; EDIT_CHANNEL_SCHEDULE sets it, and it is
     * cleared once CHANNAL_SELECTED applies the choice.
     */
    private TVScheduleItem currentScheduleSetting;
    private TVChannelPicker tvChannelPicker;
    /**
     * Offset added to 16 to get the register this container shows and creates schedules for; 0
     * gives register 16 and 2 gives 18.
     */
    private int registerAdjust;

    public TVSchedule(float width, String title, String deviceID, int roomID, int deviceType, int registerAdjust) {
        super(width, title, deviceID, roomID, deviceType);
        this.registerAdjust = registerAdjust;
        // The add button vibrates and sends a default schedule; the new row appears later, when
        // updateSchedule sees the stored count grow.
        addButton.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject sender) {
                ApplicationService.vibrateSoundService.vibrate();
                onAddScheduleClick();
            }
        });
        // The picker starts hidden and is shown only when an EDIT_CHANNEL_SCHEDULE message
        // arrives.
        tvChannelPicker = new TVChannelPicker(width);
        tvChannelPicker.setVisible(false);
        add(tvChannelPicker);
    }

    @Override
    public void present(GLContext canvas) {
        super.present(canvas);

        // Syncing runs on every pass, before the idle check, so rows added or removed in storage
        // appear without waiting for the user to stop.
        updateSchedule();
        // Edits wait until the idle time exceeds 1000.0, so a burst of taps on one row is sent as
        // a single editSchedule carrying its final state. Both fields are cleared afterwards so
        // the next pass does not send it again.
        if (ApplicationService.getIdleTime() > 1000.0) {
            if (scheduleToEdit != null && editIndex != -1) {
                ApplicationService.deviceScheduleService.editSchedule(deviceID, editIndex,
                        prepareEditedSchedule((TVScheduleItem) scheduleToEdit));
                scheduleToEdit = null;
                editIndex = -1;
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Each show starts with delete buttons hidden on the displayed rows and their edit state
        // reset.
        isDeleteButtonVisible = false;
        setDeleteButtonVisible(isDeleteButtonVisible);
        resetEditedSchedule();
        fadeSchedule();
    }

    @Override
    public boolean processMessage(GLMessage message) {
        // The base handler sees every message here once; messages not handled below return its
        // result through the else branch.
        boolean handled = super.processMessage(message);
        if (message.message.equals("CHANNAL_SELECTED")) {
            if (currentScheduleSetting != null) {
                currentScheduleSetting.setChannelSelected(tvChannelPicker.getChannelText());
                currentScheduleSetting = null;
            }
            // Re-attaches slidePad, which EDIT_CHANNEL_SCHEDULE detached while the picker was
            // open.
            add(slidePad);
        } else if (message.message.equals("EDIT_CHANNEL_SCHEDULE")) {
            currentScheduleSetting = (TVScheduleItem) message.sender;

            // The picker opens on the row's current channel number.
            tvChannelPicker.setChannelText(String.valueOf(currentScheduleSetting.currentOnOffValue));
            tvChannelPicker.show();

            remove(slidePad);
        } else if (message.message.equals("EDIT_SCHEDULE")) {
            TVScheduleItem temp = (TVScheduleItem) message.sender;
            // A repeat from the row that is already pending needs nothing, because its latest
            // state is read when the edit is sent.
            if (scheduleToEdit == temp) return true;
            // Switching to another row sends the previous row's pending edit at once, so it is not
            // lost when scheduleToEdit is overwritten.
            if (scheduleToEdit != null && editIndex != -1) {
                ApplicationService.deviceScheduleService.editSchedule(deviceID, editIndex,
                        prepareEditedSchedule((TVScheduleItem) scheduleToEdit));
            }
            scheduleToEdit = temp;
            editIndex = -1;
            // editIndex is a position in allScheduleContainer, which holds all rows in stored
            // order. If the row is not found it stays -1 and the edit is never sent.
            for (int i = 0; i < allScheduleContainer.getCount(); i++) {
                TVScheduleItem temp2 = (TVScheduleItem) allScheduleContainer.getAt(i);
                if (temp2 == temp) {
                    editIndex = i;
                    break;
                }
            }
        } else {
            return handled;
        }
        return true;
    }

    public void arrange(GLContext canvas, float parentAlpha) {
        super.arrange(canvas, parentAlpha);
        tvChannelPicker.arrange(canvas);
    }

    /**
     * Only displayed rows in scheduleContainer are reset; rows held only in allScheduleContainer
     * are left as they are.
     */
    private void resetEditedSchedule() {
        for (int i = 0; i < scheduleContainer.getCount(); i++) {
            ((TVScheduleItem) scheduleContainer.getAt(i)).reset();
        }
    }

    private void setDeleteButtonVisible(boolean isDeleteButtonVisible) {
        for (int i = 0; i < scheduleContainer.getCount(); i++) {
            ScheduleItemContainer scheduleItem = (ScheduleItemContainer) scheduleContainer.getAt(i);
            scheduleItem.setDeleteButtonVisible(isDeleteButtonVisible);
        }
    }

    /**
     * Adds a schedule to the device.
     */
    private void onAddScheduleClick() {
        ApplicationService.deviceScheduleService.addSchedule(deviceID, newTVSchedule());
    }

    /**
     * Default new schedule: it starts now and stops one hour later, runs daily,
     * is enabled, and sets value 1 on register 16 + registerAdjust. At 09:30 it gives begin "…
     * 09:30:00" and end "… 10:30:00".
     */
    private String newTVSchedule() {
        DateTime now = new DateTime();
        startTime = String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d:00", now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), now.getHourOfDay(), now.getMinuteOfHour());
        DateTime stop = now.plusHours(1);
        stopTime = String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d:00", stop.getYear(), stop.getMonthOfYear(), stop.getDayOfMonth(), stop.getHourOfDay(), stop.getMinuteOfHour());
        enable = 1;
        recurrent = "daily";
        final int value = 1;
        int onOff = 1;
        // value 1 becomes the sensor attribute, and onOff 1 is passed to newRegisterValue for the
        // row's register.
        scheduleInfo = String.format(Locale.getDefault(), "<item begin=\"%s\" end=\"%s\" enable=\"%d\" recurrent=\"%s\" areaid=\"%s\" sensor=\"%d\">%s</item>",
                startTime, stopTime, enable, recurrent, roomID, value, newRegisterValue(16 + registerAdjust, onOff, 0));
        return scheduleInfo;
    }

    /**
     * deviceSchedule is fetched lazily from scheduleMap; while it is still null, nothing is
     * synced.
     */
    private void updateSchedule() {
        if (deviceSchedule == null) {
            deviceSchedule = (DeviceSchedule) ApplicationService.deviceScheduleService.scheduleMap.getValue(deviceID);
        }

        if (deviceSchedule != null) {
            // The stored schedules changed; sync the displayed items.
            if (allScheduleContainer.getCount() != deviceSchedule.schedules.getCount()) {
                // removeSchedule drops at most one row per call, so several deletions are handled
                // one per present pass while the counts still differ.
                if (allScheduleContainer.getCount() < deviceSchedule.schedules.getCount()) {
                    addSchedule();
                } else if (allScheduleContainer.getCount() > deviceSchedule.schedules.getCount()) {
                    removeSchedule();
                }

                // Each row is 74 high, so with 7 displayed rows and scheduleVisible 4 the pad may
                // slide up to -(7-4)*74 = -222.
                if (scheduleContainer.getCount() > scheduleVisible) {
                    int maxY = -(scheduleContainer.getCount() - scheduleVisible) * 74;
                    slidePad.setLimits(0, maxY, 0, 0);
                } else {
                    slidePad.setLimits(0, 0, 0, 0);
                }
                fadeSchedule();
            }
        }
    }

    /**
     * Walks every stored schedule and builds a row for each one that checkNewSchedule accepts, so
     * several new schedules can be added in one pass.
     */
    private void addSchedule() {
        for (int j = 0; j < deviceSchedule.schedules.getCount(); j++) {
            DeviceScheduleItem item = (DeviceScheduleItem) deviceSchedule.schedules.getAt(j);
            if (checkNewSchedule(item))
                createScheduleItem(item);
        }
    }

    // Finds a deleted schedule, removes its item from the containers and re-lays out the rest.
    private void removeSchedule() {
        TVScheduleItem scheduleItem = null;
        for (int i = 0; i < allScheduleContainer.getCount(); i++) {
            TVScheduleItem item = (TVScheduleItem) allScheduleContainer.getAt(i);
            if (checkDeletedSchedule(item.getDeviceScheduleItem())) {
                scheduleItem = item;
                allScheduleContainer.remove(item);
                break;
            }
        }

        // If no row matched, the layout is left as it was.
        if (scheduleItem == null) return;

        // Layout restarts at topY, and each kept row takes the next 74-unit slot. The removed row
        // is hidden and dropped, and i-- stops the loop from skipping the row that shifts into its
        // index.
        fY = topY;
        for (int i = 0; i < scheduleContainer.getCount(); i++) {
            ScheduleItemContainer temp = (ScheduleItemContainer) scheduleContainer.getAt(i);
            temp.translate(fX, fY, 0);
            if (temp == scheduleItem) {
                temp.hide();
                scheduleContainer.remove(temp);
                i--;
            } else
                fY = fY + 74;
        }
    }

    /**
     * Creates a schedule item.
     *
     * @param deviceScheduleItem a schedule item.
     */
    private void createScheduleItem(DeviceScheduleItem deviceScheduleItem) {
        TVScheduleItem item;
        // Only schedules on register 16 + registerAdjust get a displayed row at the next fY. The
        // others are still kept in allScheduleContainer, so its positions match the stored
        // schedule order that editIndex relies on.
        if (checkScheduleRegister(deviceScheduleItem, 16 + registerAdjust)) {
            item = new TVScheduleItem(deviceScheduleItem);
            item.translate(fX, fY, 0);
            item.setDeleteButtonVisible(isDeleteButtonVisible);

            scheduleContainer.add(item);
            fY = fY + 74;
        } else {
            item = new TVScheduleItem(deviceScheduleItem);
        }
        allScheduleContainer.add(item);
    }

    /**
     * Converts the edited schedule to the corresponding schedule XML message.
     *
     * @param tvScheduleItem the tv schedule item.
     * @return the corresponding schedule XML message.
     */
    private String prepareEditedSchedule(TVScheduleItem tvScheduleItem) {
        // The day comes from the row's stored time, and the hour and minute come from the pickers.
        // The stop time uses the same day, so start 08:15 and stop 09:45 give "… 08:15:00" and "…
        // 09:45:00".
        DateTime startDate = Conversion.stringToDate(tvScheduleItem.getTime());
        startTime = String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d:00",
                startDate.getYear(),
                startDate.getMonthOfYear(),
                startDate.getDayOfMonth(),
                tvScheduleItem.getStartTimePicker().getHour(),
                tvScheduleItem.getStartTimePicker().getMinute());
        stopTime = String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d:00",
                startDate.getYear(),
                startDate.getMonthOfYear(),
                startDate.getDayOfMonth(),
                tvScheduleItem.getStopTimePicker().getHour(),
                tvScheduleItem.getStopTimePicker().getMinute());
        enable = 1;
        recurrent = "daily";
        // Sensor is fixed at 1, enable comes from the row, and the body is the row's register
        // value from getOnOff.
        scheduleInfo = String.format(Locale.getDefault(), "<item begin=\"%s\" end=\"%s\" enable=\"%d\" recurrent=\"%s\" areaid=\"%s\" sensor=\"%d\">%s</item>",
                startTime, stopTime, tvScheduleItem.getEnabled(), recurrent, roomID, 1, tvScheduleItem.getOnOff());
        return scheduleInfo;
    }
}
