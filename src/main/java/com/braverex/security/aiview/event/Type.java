package com.braverex.security.aiview.event;

/**
 * An event type filter: the name shown and the value sent with event requests.
 */
public class Type {
    private String name;
    private String value;

    public Type(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
