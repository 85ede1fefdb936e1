/*
 * Reads the door station's connection settings once, during construction, from acs/acs.xml in the
 * home folder, and builds a tcp URL from them on request. isAcs turns true whenever the file
 * loads, even if it holds no ip, port or type element.
 */
package com.braverex.sync.interfaces.acs;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.braverex.util.Xml;

import java.util.Locale;

public class AcsData {
    private final String PATH = "tcp://%s:%d";
    private String ip;
    private int port, type;
    private boolean isAcs;

    /**
     * A missing file or element leaves these defaults: an empty ip, and port and type of -1. A
     * port or type that is present but not a number becomes 5000 or 3 instead.
     */
    public AcsData() {
        ip = "";
        port = -1;
        type = -1;
        loadFromXml();
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        if (ApplicationService.syncSession.isLanConnect()) {
            return String.format(Locale.US, PATH, ip, port);
        } else {
            return String.format(Locale.US, PATH, ApplicationService.syncSession.getIpConnected(), port);
        }
    }

    public boolean isAcs() {
        return isAcs;
    }

    private void loadFromXml() {
        Xml xml = FileManager.loadXml(ApplicationService.homeFolder + "acs/acs.xml");
        if (xml == null) return;
        isAcs = true;
        Xml child = xml.getChild("ip");
        if (child != null) ip = child.getData();

        child = xml.getChild("port");
        if (child != null) {
            try {
                port = Integer.parseInt(child.getData());
            } catch (NumberFormatException e) {
                port = 5000;
            }
        }

        child = xml.getChild("type");
        if (child != null) {
            try {
                type = Integer.parseInt(child.getData());
            } catch (NumberFormatException e) {
                type = 3;
            }
        }
    }
}
