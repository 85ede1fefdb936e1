/*
 * Records which kind of home command the input names, keeping the words that named it as its name.
 */
package com.braverex.command.data.entity;

import com.braverex.command.common.CommonData;

/**
 * Which kind of home command the input names ("thiết bị", "kịch bản", "đặt lịch").
 */
public class HomeCommandType extends CommonData {
    private CommandType commandType;

    /**
     * The name is the words joined by spaces, or "" when tags is null.
     */
    public static HomeCommandType createFromStringArray(String[] tags, CommandType commandType) {
        return new HomeCommandType(getSimpleName(tags), commandType);
    }

    public HomeCommandType(String name, CommandType commandType) {
        super(name);
        this.commandType = commandType;
    }

    public CommandType getCommandType() {
        return commandType;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [commandType=" + commandType + ", id=" + id + ", name=" + name + "]";
    }

    public enum CommandType {
        DEVICE, FUNCTION, SCHEDULE, ANY, NONE
    }
}
