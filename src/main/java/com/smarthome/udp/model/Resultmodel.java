package com.smarthome.udp.model;

/**
 * A device's answer to the broadcast query: type, MAC, IP, port and serial number.
 */
public class Resultmodel {
    private String type;
    private String mac;
    private String ip;
    private int port;
    private String sn;

    public Resultmodel(String type, String mac, String ip, int port, String sn) {
        this.type = type;
        this.mac = mac;
        this.ip = ip;
        this.port = port;
        this.sn = sn;
    }

    public String getIp() {
        return ip;
    }
}
