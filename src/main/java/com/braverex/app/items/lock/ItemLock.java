package com.braverex.app.items.lock;

/**
 * A row of the door password list: a caption and the PIN value it shows.
 */
public class ItemLock {
    private String name;
    private int value;

    public ItemLock(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
