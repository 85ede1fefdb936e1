package com.braverex.sync.interfaces.aisecurity;

import com.braverex.util.Xml;

/**
 * One AI box of security/aisecurity.xml: {@code <aibox name="..." ip="..." port="..."/>}.
 */
public class AIBox {
    private String name;
    private String ip;
    private int port;

    /**
     * A missing or non-numeric port throws NumberFormatException, and the service skips the box.
     */
    public AIBox(Xml xml) throws NumberFormatException {
        name = xml.getAttrib("name");
        ip = xml.getAttrib("ip");
        port = Integer.parseInt(xml.getAttrib("port"));
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
