/*
 * Carries a socket command or status query out and its reply back: user name, device MAC and
 * operation can only be set, while status and result can only be read.
 */
package com.smarthome.udp.model;

/**
 * Socket command (operation 1 on, 0 off) or status query, and its reply.
 */
public class Socketcontrol {
    private String user_name;
    private String device_mac;
    private int operation;
    private int status;
    private int result;

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setDevice_mac(String device_mac) {
        this.device_mac = device_mac;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getStatus() {
        return status;
    }

    public int getResult() {
        return result;
    }
}
