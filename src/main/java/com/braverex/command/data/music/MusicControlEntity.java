/*
 * Names a music target and marks it as a SONG, a PLAYLIST or NONE. The factory builds the name
 * from tags through getSimpleName, a name-only instance starts at NONE, and the one-argument
 * musicEntityType overload overwrites the type and returns the new value.
 */
package com.braverex.command.data.music;

import com.braverex.command.common.CommonData;

public class MusicControlEntity extends CommonData {

    private MusicEntityType musicEntityType;

    public static MusicControlEntity createFromStringArray(String[] tags, MusicEntityType musicEntityType) {
        return new MusicControlEntity(getSimpleName(tags), musicEntityType);
    }

    public MusicControlEntity(String name, MusicEntityType musicEntityType) {
        super(name);
        this.musicEntityType = musicEntityType;
    }

    public MusicControlEntity(String name) {
        this(name, MusicEntityType.NONE);
    }

    public MusicEntityType musicEntityType(MusicEntityType musicEntityType) {
        this.musicEntityType = musicEntityType;
        return musicEntityType;
    }

    public MusicEntityType musicEntityType() {
        return musicEntityType;
    }

    public enum MusicEntityType {
        SONG, PLAYLIST, NONE
    }
}
