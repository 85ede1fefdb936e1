/*
 * Holds one socket's MAC address, serial number and online flag, read and written through getters
 * and setters; Listdevice holds a list of these.
 */
package com.smarthome.udp.model;

/**
 * One socket of the user's device list; online 0 means offline.
 */
public class Device {
    private String device_mac;
    private String device_sn;
    private int online;

    public String getDevice_mac() {
        return device_mac;
    }

    public void setDevice_mac(String device_mac) {
        this.device_mac = device_mac;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }
}
