/*
 * Holds a named room reading kind, which is humidity, illuminance, temperature or NONE. It is
 * built from tags through getSimpleName or from a name alone, which defaults the kind to NONE.
 */
package com.braverex.command.data.param;

import com.braverex.command.common.CommonData;

public class RoomParam extends CommonData {
    /**
     * Despite its name, this field holds the RoomParamType; setTimeRepeatType writes it and
     * getRoomParamType reads it.
     */
    private RoomParamType timeRepeatType;

    public static RoomParam createFromStringArray(String[] tags, RoomParamType roomParamType) {
        return new RoomParam(getSimpleName(tags), roomParamType);
    }

    public RoomParam(String name, RoomParamType timeRepeatType) {
        super(name);
        this.timeRepeatType = timeRepeatType;
    }

    public RoomParam(String name) {
        this(name, RoomParamType.NONE);
    }

    public RoomParamType setTimeRepeatType(RoomParamType timeRepeatType) {
        this.timeRepeatType = timeRepeatType;
        return timeRepeatType;
    }

    public RoomParamType getRoomParamType() {
        return timeRepeatType;
    }

    public enum RoomParamType {
        HUMIDITY, ILLUMINANCE, TEMPERATURE, NONE
    }
}
