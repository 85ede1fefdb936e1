/*
 * Pairs a named music command with its MusicControlType, such as play, pause, skip or a volume
 * change. Instances come from the tag-array factory or from a name alone, which starts at NONE,
 * and the type can still be changed afterwards.
 */
package com.braverex.command.data.music;

import com.braverex.command.common.CommonData;

public class MusicControl extends CommonData {

    private MusicControlType musicControlType;

    public static MusicControl createFromStringArray(String[] tags, MusicControlType musicControlType) {
        return new MusicControl(getSimpleName(tags), musicControlType);
    }

    public MusicControl(String name, MusicControlType musicControlType) {
        super(name);
        this.musicControlType = musicControlType;
    }

    public MusicControl(String name) {
        this(name, MusicControlType.NONE);
    }

    /**
     * Setter that replaces the stored type and returns the value it was given, not the previous
     * one.
     */
    public MusicControlType musicControlType(MusicControlType musicControlType) {
        this.musicControlType = musicControlType;
        return musicControlType;
    }

    public MusicControlType musicControlType() {
        return musicControlType;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [musicControlType=" + musicControlType + ", id=" + id + ", name=" + name + "]";
    }

    public enum MusicControlType {
        PLAY_MUSIC, PLAY_SONG, PLAY_LIST, PAUSE, STOP, NEXT, PREVIOUS, UP_VOLUMN, DOWN_VOLUMN, MUTE_VOLUMN, NONE
    }
}
