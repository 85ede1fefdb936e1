package com.braverex.musicv2.ssdp;

import com.braverex.util.Xml;

/**
 * One row of the music server list: type 2 is a floor header (only the floor name is set), type 1
 * a music device read from an item of music/music.xml (or a deviceMucsic of a context).
 */
public class ServerItem {
    private String serverName = "";
    private String serverIp;
    private String port;
    private String mac;
    private String id;
    private String floor = "";
    private int type;
    private boolean isSelected;

    public ServerItem(String floor) {
        this.floor = floor;
        this.type = 2;
    }

    /**
     * Attributes name, ip, port, mac and id. A missing attribute stays null.
     */
    public ServerItem(Xml item) {
        this.serverName = item.getAttrib("name");
        this.serverIp = item.getAttrib("ip");
        this.port = item.getAttrib("port");
        this.mac = item.getAttrib("mac");
        this.id = item.getAttrib("id");
        this.type = 1;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getPort() {
        return port;
    }

    public String getMAC() {
        return mac;
    }

    public String getID() {
        return id;
    }

    public String getFloor() {
        return floor;
    }

    public int getType() {
        return type;
    }

    /**
     * The value Constant.HOST_SERVER_IP_MUSIC takes when this server is chosen on the LAN.
     */
    public String getHostServer() {
        return "http://" + serverIp;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
