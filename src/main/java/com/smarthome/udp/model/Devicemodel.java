package com.smarthome.udp.model;

/**
 * Request naming one device of a user, and its reply.
 */
public class Devicemodel {
    private String user_name;
    private String device_mac;
    private int result;

    public int getResult() {
        return result;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getDevice_mac() {
        return device_mac;
    }

    public void setDevice_mac(String device_mac) {
        this.device_mac = device_mac;
    }
}
