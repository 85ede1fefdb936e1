/*
 * Copies a SecurityZone's name, ID and three flags into plain fields for display, so later server
 * updates and the setters here don't affect each other.
 */
package com.braverex.sync.interfaces.security;

public class SecurityZoneItem {
    private String zoneName;
    private String zoneID;
    private boolean isSelected;
    private boolean isSecurity;
    private boolean isEnable;

    public SecurityZoneItem(SecurityZone securityZone) {
        this.zoneName = securityZone.name.getValue();
        this.zoneID = securityZone.ID.getValue();
        // monitor counts as selected for any non-zero value, but security and enable only for
        // exactly 1: monitor 2 gives selected true, security 2 gives isSecurity false.
        this.isSelected = securityZone.monitor.getValue() != 0;
        this.isSecurity = securityZone.security.getValue() == 1;
        this.isEnable = securityZone.enable.getValue() == 1;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getZoneID() {
        return zoneID;
    }

    public void setZoneID(String zoneID) {
        this.zoneID = zoneID;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changes only this copy; nothing is sent to the server.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSecurity() {
        return isSecurity;
    }

    public void setSecurity(boolean security) {
        this.isSecurity = security;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        this.isEnable = enable;
    }
}
