/*
 * Builds scheduled commands for two kinds of target. For a DeviceItem it checks the inputs and
 * turns a ScheduleObject into begin and end times plus a repeat rule. It then wraps them in an XML
 * schedule "Add" request, which is queued with PendingService and written to the sync session
 * later. For a music device it posts time, recurrence, song and type to the device's HTTP schedule
 * endpoint and parses the reply. Both paths read the instance's default unit mode and pass it to
 * ScheduleObject.process with a one-hour Period. Failures are logged and reported as false or
 * null, not thrown.
 */
package com.braverex.command.home.helper;

import com.braverex.command.PendingService;
import com.braverex.command.SMCManager;
import com.braverex.command.data.command.MusicCommand;
import com.braverex.command.data.control.Control;
import com.braverex.command.data.music.MusicControl;
import com.braverex.command.data.music.MusicControlWithParam;
import com.braverex.command.data.time.ScheduleInformation;
import com.braverex.command.data.time.ScheduleObject;
import com.braverex.command.data.time.ValueUnit;
import com.braverex.command.home.DeviceCommon;
import com.braverex.command.home.MusicDeviceCommon;
import com.braverex.command.util.HttpUtils;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ScheduleHelper {

    /**
     * Formats the begin and end times written into the device XML request.
     */
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Hour and minute come first, then day, month and year; this is the time string the music
     * endpoint receives.
     */
    private static final String MUSIC_TIME_PATTERN = "HH:mm dd/MM/yyyy";
    /**
     * Placeholders in order: begin, end, enable (integer), recurrent, area id, sensor (integer),
     * then the inner value element.
     */
    private static final String SCHEDULE_FORMAT = "<item begin=\"%s\" end=\"%s\" enable=\"%d\" recurrent=\"%s\" areaid=\"%s\" sensor=\"%d\">%s</item>";
    private static final DateTimeFormatter formatter = DateTimeFormat.forPattern(PATTERN);
    private static final DateTimeFormatter music_formatter = DateTimeFormat.forPattern(MUSIC_TIME_PATTERN);
    /**
     * Both scheduling methods read this at call time, so a later change through the setter affects
     * only calls made after it.
     */
    private ScheduleObject.ScheduleUnitDefaultMode scheduleUnitDefaultMode = ScheduleObject.ScheduleUnitDefaultMode.NONE;

    public ScheduleObject.ScheduleUnitDefaultMode scheduleUnitDefaultMode(){
        return scheduleUnitDefaultMode;
    }

    public void scheduleUnitDefaultMode(ScheduleObject.ScheduleUnitDefaultMode mode){
        this.scheduleUnitDefaultMode = mode;
    }

    public ScheduleHelper(ScheduleObject.ScheduleUnitDefaultMode mode){
        this.scheduleUnitDefaultMode = mode;
    }

    public ScheduleHelper(){
        this.scheduleUnitDefaultMode = ScheduleObject.ScheduleUnitDefaultMode.NONE;
    }

    /**
     * Returns true once the request is queued, not when it is sent, and false when any check
     * fails. A negative register means the device's own set register is used.
     */
    public boolean scheduleDeviceItem(DeviceCommon<?> common, int register, ValueUnit value, Control power, ScheduleObject scheduleInput) {
        DeviceItem deviceItem = null;
        try {
            if (common.getDeviceObject() instanceof DeviceItem) {
                deviceItem = (DeviceItem) common.getDeviceObject();
            } else {
                throw new Exception("Input invalid type:" + common.getClass().getName());
            }

            if (value == null) {
                throw new Exception("ValueUnit invalid:" + value);
            }

            // The range check on this value comes below; a null ValueUnit has already been
            // rejected above.
            int valueUnit = value.value();

            if (deviceItem == null) {
                throw new Exception("Device invalid:" + deviceItem);
            }

            // Only 0 to 100 inclusive is accepted, so 100 passes and 101 or -1 fails.
            if (valueUnit < 0 || valueUnit > 100) {
                throw new Exception("Value for control invalid:" + valueUnit);
            }

            if (scheduleInput == null) {
                throw new Exception("Schedule invalid: " + scheduleInput);
            }

            if (!scheduleInput.isValid()) {
                throw new Exception("Schedule invalid: " + scheduleInput);
            }

            // Any register of zero or more must pass DeviceItemHelper.validRegister for this
            // device, otherwise the schedule fails.
            if (register < 0) {
                register = deviceItem.getSetRegister();
            } else {
                if (!DeviceItemHelper.validRegister(deviceItem, register)) {
                    throw new Exception("Register invalid:" + register);
                }
            }

            ScheduleInformation scheduleInformation = ScheduleObject.process(scheduleInput, this.scheduleUnitDefaultMode, Period.hours(1));
            final String beginTime = scheduleInformation.beginTime().toString(formatter);
            final String endTime = scheduleInformation.endTime().toString(formatter);
            // The repeat enum's name is lowercased for the XML, so WEEKLY is written as "weekly".
            final String recurrent = scheduleInformation.repeat().toString().toLowerCase();
            final int areaID = deviceItem.getRoomID();
            final String deviceID = deviceItem.getDevice();

            // The power attribute is written as 0 here.
            String value_item = String.format("<value register=\"%d\" value=\"%d\" power=\"%d\" />", register, valueUnit, 0);

            // The enable flag is fixed at 1 and the sensor at 0; the room ID fills the areaid
            // attribute through %s.
            String item_format = String.format(SCHEDULE_FORMAT, beginTime, endTime, 1, recurrent, areaID, 0, value_item);
            final String request = String.format("<method service=\"schedule\" method=\"Add\" device=\"%s\">%s</method>", deviceID, item_format);

            // Nothing is sent yet. When PendingService calls the listener, it writes the captured
            // request on the shared sync session and reports it handled. This is why request is
            // final.
            PendingService.getInstance().addPendingListener(new PendingService.PendingListener() {
                @Override
                public boolean handlePanding() {
                    ApplicationService.syncSession.writeText(request);
                    return true;
                }
            });

            SMCManager.logger.info("SCHEDULE:" + request);
            return true;
        } catch (Exception e) {
            // deviceItem is still null when the type check failed, so the log then shows the name
            // as null.
            SMCManager.logger.warning(String.format("SCHEDULE: Create schedule device \"%s\" failed. %s", deviceItem == null ? null : deviceItem.getName(), e.getMessage()));
            return false;
        }
    }

    /**
     * Returns null when there is no device, the command has no params, or any step throws;
     * otherwise returns the parsed reply of the schedule POST.
     */
    public MusicResponse scheduleMusic(MusicCommand musicCommand, ScheduleObject scheduleInput) {
        try {

            MusicDeviceCommon musicDeviceItem = musicCommand.getDevice();
            MusicControlWithParam MusicControlWithParam = musicCommand.getControlWithParams();

            if (musicDeviceItem == null) {
                return null;
            }

            String[] params = MusicControlWithParam.params();

            if (params.length == 0) {
                return null;
            }

            String url = String.format("http://%s:%s/%s", musicDeviceItem.ip(), musicDeviceItem.port(), "schedule");
            ScheduleInformation scheduleInformation = ScheduleObject.process(scheduleInput, this.scheduleUnitDefaultMode, Period.hours(1));

            String time = scheduleInformation.beginTime().toString(music_formatter);

            // The last param is taken as the song; the empty-array check above keeps this index
            // valid.
            String music = params[params.length - 1];
            // Appending the current milliseconds keeps names distinct; song "abc" at millis 1000
            // gives "abc1000".
            String scheduleName = music + System.currentTimeMillis();

            // Repeat codes: DAILY 1, WEEKLY 2, YEARLY 4, MONTHLY keeps this initial 3, any other
            // repeat value 0.
            int recurrent = 3;

            switch (scheduleInformation.repeat()) {
                case WEEKLY:
                    recurrent = 2;
                    break;
                case YEARLY:
                    recurrent = 4;
                    break;
                case DAILY:
                    recurrent = 1;
                    break;
                case MONTHLY:
                    break;
                default:
                    recurrent = 0;
                    break;
            }

            // Type 1 marks a PLAY_LIST control; every other control type sends 0.
            int type = MusicControlWithParam.musicControl().musicControlType() == MusicControl.MusicControlType.PLAY_LIST ? 1 : 0;

            Map<String, Object> params_request = new HashMap<>();
            params_request.put("time", time);
            params_request.put("recurrent", recurrent);
            params_request.put("scheduleName", scheduleName);
            params_request.put("type", type);
            params_request.put("song", music);

            // The variable holds the HTTP response body, which MusicResponse.parser turns into the
            // result.
            String request = HttpUtils.post(url, params_request);
            return MusicResponse.parser(request);
        } catch (Exception e) {
            SMCManager.logger.warning(String.format("SCHEDULE: Create schedule music \"%s\" failed. %s", musicCommand == null ? null : musicCommand.getDevice(), e.getMessage()));
            return null;
        }
    }
}
