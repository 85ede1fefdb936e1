package com.braverex.command.data.time;

/**
 * A value with its unit: "℃" for a temperature, "" for a plain level (0..100).
 */
public class ValueUnit {
    private int value;
    private String unit;

    public ValueUnit(int value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public int value() {
        return value;
    }

    public String unit() {
        return unit;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [value=" + value + ", unit=" + unit + "]";
    }
}
