/*
 * Sends a music control command to a music device through MusicDeviceItemHelper and turns the
 * reply into a BooleanResultCommandValue. Either constructor leaves a MusicCommand ready for the
 * run.
 */
package com.braverex.command.home.active;

import com.braverex.command.common.active.CommandActiveSynchorizedCommand;
import com.braverex.command.common.active.result.BooleanResultCommandValue;
import com.braverex.command.data.command.MusicCommand;
import com.braverex.command.data.music.MusicControlWithParam;
import com.braverex.command.home.MusicDeviceCommon;
import com.braverex.command.home.helper.MusicDeviceItemHelper;
import com.braverex.command.home.helper.MusicResponse;

public class MusicCommandActive extends CommandActiveSynchorizedCommand {

    /**
     * Protected so the scheduling subclass can pass it to the schedule helper.
     */
    protected MusicCommand musicCommand;

    public MusicCommandActive(MusicCommand musicCommand) {
        this.musicCommand = musicCommand;
    }

    public MusicCommandActive(MusicDeviceCommon<?> music, MusicControlWithParam control) {
        this.musicCommand = new MusicCommand(music, control);
    }

    @Override
    public BooleanResultCommandValue runCommandWithTypeResult() {
        MusicResponse response = MusicDeviceItemHelper.controlMusic(musicCommand);
        // Success requires a non-null response whose code is exactly 200; a null reply or any
        // other code, such as 500 or even 201, counts as failure.
        boolean success = response != null && response.code() == 200;
        String message = success ? "Điều khiển nhạc thành công" : "Điều khiển nhạc thất bại";
        return new BooleanResultCommandValue(this, success, message);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [musicCommand=" + musicCommand + ", " +
                "commandString=" + commandString +
                "]";
    }

}
