/*
 * Pairs a music player with the control and parameters asked of it. No setter changes either value
 * after construction.
 */
package com.braverex.command.data.command;

import com.braverex.command.data.music.MusicControlWithParam;
import com.braverex.command.home.MusicDeviceCommon;

/**
 * One music player with the control (and song or playlist name) asked for it.
 */
public class MusicCommand {
    private MusicDeviceCommon<?> device;
    private MusicControlWithParam controlWithParams;

    public MusicCommand(MusicDeviceCommon<?> device, MusicControlWithParam controlWithParams) {
        this.device = device;
        this.controlWithParams = controlWithParams;
    }

    public MusicDeviceCommon<?> getDevice() {
        return device;
    }

    public MusicControlWithParam getControlWithParams() {
        return controlWithParams;
    }

    @Override
    public String toString() {
        // A null controlWithParams makes this line throw NullPointerException.
        return getClass().getSimpleName() + " [device=" + device + ", control=" + controlWithParams.musicControl() + "]";
    }
}
