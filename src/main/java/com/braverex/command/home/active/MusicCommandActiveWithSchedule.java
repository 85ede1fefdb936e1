/*
 * Adds a schedule to a music command and exposes it through ScheduleAble. With a null or invalid
 * schedule it plays immediately via the parent; otherwise it passes the command and schedule to
 * the shared schedule helper.
 */
package com.braverex.command.home.active;

import com.braverex.command.SMCService;
import com.braverex.command.common.ScheduleAble;
import com.braverex.command.common.active.result.BooleanResultCommandValue;
import com.braverex.command.data.music.MusicControlWithParam;
import com.braverex.command.data.time.ScheduleObject;
import com.braverex.command.home.MusicDeviceCommon;
import com.braverex.command.home.helper.MusicResponse;

public class MusicCommandActiveWithSchedule extends MusicCommandActive
        implements ScheduleAble {

    protected ScheduleObject scheduleObject;

    public MusicCommandActiveWithSchedule(MusicDeviceCommon<?> music, MusicControlWithParam control,
            ScheduleObject scheduleObject) {
        super(music, control);
        this.scheduleObject = scheduleObject;
    }

    @Override
    public BooleanResultCommandValue runCommandWithTypeResult() {
        if (scheduleObject == null || !scheduleObject.isValid())
            return super.runCommandWithTypeResult();
        MusicResponse response = SMCService.scheduleHelper.scheduleMusic(musicCommand, scheduleObject);
        // Success is judged as in the parent, by a non-null response with code 200, but the
        // message text is fixed and does not depend on success.
        boolean success = response != null && response.code() == 200;
        String message = String.format("Chức năng đặt lịch phát nhạc chưa được hỗ trợ");
        return new BooleanResultCommandValue(this, success, message);
    }

    @Override
    public ScheduleObject scheduleObject() {
        return this.scheduleObject;
    }
}
