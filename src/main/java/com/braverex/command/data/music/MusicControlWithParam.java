/*
 * Bundles a MusicControl with the string parameters that go with it; both references are stored as
 * passed and only read back.
 */
package com.braverex.command.data.music;

public class MusicControlWithParam {
    private String[] params;
    private MusicControl musicControl;

    public MusicControlWithParam(String[] params, MusicControl musicControl) {
        this.params = params;
        this.musicControl = musicControl;
    }

    public String[] params() {
        return params;
    }

    public MusicControl musicControl() {
        return musicControl;
    }
}
