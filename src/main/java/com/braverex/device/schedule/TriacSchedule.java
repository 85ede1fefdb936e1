/*
 * Shows and edits the schedules of one device register as rows of CurtainScheduleItem. Each
 * present pass syncs the rows with the stored DeviceSchedule whenever the counts differ. It then
 * sends the pending edit once the idle time passes 600.0. processMessage handles only
 * EDIT_SCHEDULE itself, remembering the sending row and its position in allScheduleContainer, and
 * passes every other message to the base class. New and edited schedules go to
 * deviceScheduleService as item XML strings written into the shared startTime, stopTime, enable,
 * recurrent and scheduleInfo fields.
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

public class TriacSchedule extends ScheduleContainer {

    /**
     * Register whose schedules get displayed rows and which new schedules set.
     */
    private int register;

    public TriacSchedule(float width, String title, String deviceID, int roomID, int register, int deviceType) {
        super(width, title, deviceID, roomID, deviceType);
        this.register = register;
        // The new row appears later, when updateSchedule sees the stored count grow.
        addButton.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject sender) {
                ApplicationService.vibrateSoundService.vibrate();
                onAddScheduleClick();
            }
        });
    }

    @Override
    public void present(GLContext canvas) {
        super.present(canvas);

        updateSchedule();
        // Edits wait until the idle time exceeds 600.0, so one editSchedule is sent per burst of
        // changes; clearing both fields stops it being sent again.
        if (ApplicationService.getIdleTime() > 600.0) {
            if (scheduleToEdit != null && editIndex != -1) {
                ApplicationService.deviceScheduleService.editSchedule(deviceID, editIndex,
                        prepareEditedSchedule((CurtainScheduleItem) scheduleToEdit));
                scheduleToEdit = null;
                editIndex = -1;
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // show resets the edit state of displayed rows but does not change delete button
        // visibility.
        resetEditedSchedule();
        fadeSchedule();
    }

    @Override
    public boolean processMessage(GLMessage message) {
        if (message.message.equals("EDIT_SCHEDULE")) {
            CurtainScheduleItem temp = (CurtainScheduleItem) message.sender;
            // A repeat from the row that is already pending needs nothing, because its state is
            // read when the edit is sent.
            if (scheduleToEdit == temp) return true;
            // Selecting another row sends the previous row's pending edit right away, so it is not
            // overwritten before being sent.
            if (scheduleToEdit != null && editIndex != -1) {
                ApplicationService.deviceScheduleService.editSchedule(deviceID, editIndex,
                        prepareEditedSchedule((CurtainScheduleItem) scheduleToEdit));
            }
            scheduleToEdit = temp;
            editIndex = -1;
            // editIndex is the row's position in allScheduleContainer, which follows stored order;
            // if the row is not found it stays -1 and present never sends the edit.
            for (int i = 0; i < allScheduleContainer.getCount(); i++) {
                CurtainScheduleItem temp2 = (CurtainScheduleItem) allScheduleContainer.getAt(i);
                if (temp2 == temp) {
                    editIndex = i;
                    break;
                }
            }
        } else {
            // Only EDIT_SCHEDULE bypasses the base handler; every other message is handled there.
            return super.processMessage(message);
        }
        return true;
    }

    /**
     * Resets only rows in scheduleContainer, not the hidden ones held only in
     * allScheduleContainer.
     */
    private void resetEditedSchedule() {
        for (int i = 0; i < scheduleContainer.getCount(); i++) {
            ((CurtainScheduleItem) scheduleContainer.getAt(i)).reset();
        }
    }

    /**
     * Adds a schedule to the device.
     */
    private void onAddScheduleClick() {
        ApplicationService.deviceScheduleService.addSchedule(deviceID, newCurtainSchedule());
    }

    /**
     * Default new schedule: it starts now, stops one hour later, runs daily, is
     * enabled, and sets value 50 on register. At 14:05 it gives "… 14:05:00" to "… 15:05:00".
     */
    private String newCurtainSchedule() {
        DateTime now = new DateTime();
        startTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), now.getHourOfDay(), now.getMinuteOfHour());
        DateTime stop = now.plusHours(1);
        stopTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", stop.getYear(), stop.getMonthOfYear(), stop.getDayOfMonth(), stop.getHourOfDay(), stop.getMinuteOfHour());
        enable = 1;
        recurrent = "daily";
        final int value = 1;
        // The 50 is passed to newRegisterValue for the register, while value 1 becomes the sensor
        // attribute.
        final int onOff = 50;
        scheduleInfo = String.format(Locale.US, "<item begin=\"%s\" end=\"%s\" enable=\"%d\" recurrent=\"%s\" areaid=\"%d\" sensor=\"%d\">%s</item>",
                startTime, stopTime, enable, recurrent, roomID, value, newRegisterValue(register, onOff, 0));
        return scheduleInfo;
    }

    private void updateSchedule() {
        // deviceSchedule is fetched lazily from scheduleMap; while it is still null, nothing is
        // synced.
        if (deviceSchedule == null) {
            deviceSchedule = (DeviceSchedule) ApplicationService.deviceScheduleService.scheduleMap.getValue(deviceID);
        }

        if (deviceSchedule != null) {
            if (allScheduleContainer.getCount() != deviceSchedule.schedules.getCount()) {
                // removeSchedule drops at most one row per call, so several deletions take one
                // present pass each while the counts differ.
                if (allScheduleContainer.getCount() < deviceSchedule.schedules.getCount()) {
                    addSchedule();
                } else if (allScheduleContainer.getCount() > deviceSchedule.schedules.getCount()) {
                    removeSchedule();
                }

                // Each row is 74 high, so with 5 displayed rows and scheduleVisible 3 the pad may
                // slide up to -(5-3)*74 = -148.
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
     * Builds a row for every stored schedule that checkNewSchedule accepts, so several can be
     * added in one pass.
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
        CurtainScheduleItem scheduleItem = null;
        for (int i = 0; i < allScheduleContainer.getCount(); i++) {
            CurtainScheduleItem item = (CurtainScheduleItem) allScheduleContainer.getAt(i);
            if (checkDeletedSchedule(item.getDeviceScheduleItem())) {
                scheduleItem = item;
                allScheduleContainer.remove(item);
                break;
            }
        }

        // If no row matched, the layout is left as it was.
        if (scheduleItem == null) return;

        // Layout restarts at topY, and each kept row takes the next 74-unit slot; i-- stops the
        // loop from skipping the row that shifts into the removed row's index.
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
     * @param deviceScheduleItem A schedule item.
     */
    private void createScheduleItem(DeviceScheduleItem deviceScheduleItem) {
        CurtainScheduleItem item;
        // Only schedules on this register get a displayed row at the next fY.
        if (checkScheduleRegister(deviceScheduleItem, register)) {
            item = new CurtainScheduleItem(deviceScheduleItem, register);
            item.translate(fX, fY, 0);
            item.setDeleteButtonVisible(isDeleteButtonVisible);

            scheduleContainer.add(item);
            fY = fY + 74;
        } else {
            // Rows for other registers are built with register -1 and kept only in
            // allScheduleContainer, so editIndex still counts every stored schedule.
            item = new CurtainScheduleItem(deviceScheduleItem, -1);
        }
        allScheduleContainer.add(item);
    }

    /**
     * Converts the edited schedule to the corresponding schedule XML message.
     *
     * @param curtainScheduleItem the curtain schedule item.
     * @return the corresponding schedule XML message.
     */
    private String prepareEditedSchedule(CurtainScheduleItem curtainScheduleItem) {
        // The day comes from the row's stored time, and the hours and minutes from the pickers;
        // the stop time reuses the start day, so 06:00 to 07:30 gives "… 06:00:00" and "…
        // 07:30:00".
        DateTime startDate = Conversion.stringToDate(curtainScheduleItem.getTime());
        startTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00",
                startDate.getYear(),
                startDate.getMonthOfYear(),
                startDate.getDayOfMonth(),
                curtainScheduleItem.getStartTimePicker().getHour(),
                curtainScheduleItem.getStartTimePicker().getMinute());
        stopTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00",
                startDate.getYear(),
                startDate.getMonthOfYear(),
                startDate.getDayOfMonth(),
                curtainScheduleItem.getStopTimePicker().getHour(),
                curtainScheduleItem.getStopTimePicker().getMinute());
        enable = 1;
        recurrent = "daily";
        // The sensor attribute comes from the row's sensor setting and the body from its curtain
        // value, instead of the fixed values used for a new schedule.
        scheduleInfo = String.format(Locale.US, "<item begin=\"%s\" end=\"%s\" enable=\"%d\" recurrent=\"%s\" areaid=\"%d\" sensor=\"%d\">%s</item>",
                startTime, stopTime, curtainScheduleItem.getEnabled(), recurrent, roomID, curtainScheduleItem.getSensorEnabled(), curtainScheduleItem.getCurtainValue());
        return scheduleInfo;
    }
}
