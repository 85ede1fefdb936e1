/*
 * Records a control word with its kind and an int value. DeviceCommand.updateValueControl reads
 * the kind to pick the target value, treating ON like MAX and OFF like MIN.
 */
package com.braverex.command.data.control;

import com.braverex.command.common.CommonData;

/**
 * A control word found in the command (e.g. "bật" MAX, "giảm" LOWER) and what it asks for.
 */
public class Control extends CommonData {
    private TypeControl typeControl;
    private int value;

    /**
     * This builds a control that came from no words: an empty name and value 0.
     */
    public static Control of(TypeControl typeControl) {
        return new Control("", typeControl, 0);
    }

    /**
     * The name is the words joined by single spaces; null tags give "".
     */
    public static Control createFromStringArray(String[] tags, TypeControl typeControl, int value) {
        return new Control(getSimpleName(tags), typeControl, value);
    }

    public Control(String name, TypeControl typeControl, int value) {
        super(name);
        this.typeControl = typeControl;
        this.value = value;
    }

    public TypeControl getTypeControl() {
        return typeControl;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [typeControl=" + typeControl + ", value=" + value + ", id=" + id + ", name=" + name + "]";
    }

    public enum TypeControl {
        VALUE, ON, OFF, MIN, MAX, UPPER, LOWER
    }
}
