/*
 * Plain holder for one device entry: owner name, serial, MAC, an online value and a result code,
 * each stored and returned unchecked.
 */
package com.smarthome.udp.model;

public class Devicelistmodel {

    /**
     * Until set, result and online read as 0 and the three strings as null, so an unset value
     * cannot be told from a real zero.
     */
    private int result;
    private String user_name;
    private String device_sn;
    private String device_mac;
    private int online;

    public String getUser_name() {
        return user_name;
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

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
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
