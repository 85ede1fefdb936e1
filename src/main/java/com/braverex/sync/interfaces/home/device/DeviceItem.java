/*
 * Base device entry built from a device XML element, with two construction paths. The context
 * constructor reads the register, room id, display time and delay from attributes and sets the
 * selection flag. The room constructor takes the room id as a parameter. Both finish in
 * processAddGroup, which derives the group label from the name and type; subclasses override
 * updateState and getType and set the protected register fields.
 */
package com.braverex.sync.interfaces.home.device;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

import java.util.Locale;

public class DeviceItem implements InterfaceItem {
    public static final String TYPE_TV = "TV";
    public static final String TYPE_CURTAIN = "CURTAIN";
    public static final String TYPE_MEDIA = "media";
    public static final String TYPE_KTS = "KTS";
    public static final String TYPE_AIR = "AIR CONDITIONER";
    public static final String TYPE_RELAY = "RELAY";
    public static final String TYPE_TRIAC = "TRIAC";
    public static final int IRZ_GROUP_MAX = 4;
    /**
     * Stride between consecutive register groups, used by AirConditionerItem to offset each
     * group's addresses.
     */
    public static final int IRZ_GROUP_REGISTER_COUNT = 0x06;

    /**
     * Substrings that processAddGroup looks for: the light and air labels are matched against the
     * name, the curtain label against the type.
     */
    public final String GROUP_LIGHT = "Đèn";
    public final String GROUP_CURTAIN = "curtain";
    public final String GROUP_AIR = "Điều hòa";

    /**
     * Zero unless a subclass sets them; getState and getControl return these values.
     */
    protected int stateRegister = 0x00;

    protected int controlRegister = 0x00;
    /**
     * Set from the register attribute by the context constructor; the room constructor leaves it
     * at 0 unless a subclass assigns it.
     */
    protected int register = 0x00;

    private int control = 0x0000;
    private int timeDelay = 0;

    private String type = "";
    private String group = "";
    private String name = "";
    private String icon = "";
    private String deviceID = "";
    private String roomID;
    private String roomName;
    /**
     * The default "0" holds only for the room constructor; the context constructor replaces it
     * with the timeDisplay attribute.
     */
    private String displayTime = "0";

    private boolean isSelectedContext = false;
    /**
     * Constructor
     *
     * @param xmlDevice xml data to init DeviceItem
     * @param isContext : used to manage context device item data
     */
    public DeviceItem(Xml xmlDevice, boolean isContext) {
        type = xmlDevice.getAttrib("type");
        name = xmlDevice.getAttrib("name");
        icon = xmlDevice.getAttrib("icon");
        deviceID = xmlDevice.getAttrib("device");
        // parseInt throws NumberFormatException unless register and timeDelay are numeric, so a
        // context element needs both.
        register = Integer.parseInt(xmlDevice.getAttrib("register"));
        roomID = xmlDevice.getAttrib("idRoom");
        displayTime = xmlDevice.getAttrib("timeDisplay");
        timeDelay = Integer.parseInt(xmlDevice.getAttrib("timeDelay"));

        this.isSelectedContext = isContext;
        // group stays "" until this call, since this constructor reads no group attribute.
        processAddGroup(xmlDevice);
    }

    public DeviceItem(Xml xmlDevice, String idRoom) {
        type = xmlDevice.getAttrib("type");
        group = xmlDevice.getAttrib("group");
        if (group == null) {
            group = "";
        }
        name = xmlDevice.getAttrib("name");
        icon = xmlDevice.getAttrib("icon");
        deviceID = xmlDevice.getAttrib("device");
        roomID = idRoom;
        processAddGroup(xmlDevice);
    }

    public String getRoomID() {
        return roomID;
    }

    @Override
    public String getRoomName() {
        // Looked up through homeDataService on each call rather than cached here.
        return ApplicationService.homeDataService.getRoomName(roomID);
    }


    public String getdisplayTime() {
        return displayTime;
    }

    public void setdisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public boolean isSelectedContext() {
        return isSelectedContext;
    }

    public void setSelectedContext(boolean selectedContext) {
        isSelectedContext = selectedContext;
    }

    public String getType() {
        return type;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public int getState() {
        return stateRegister;
    }

    public int getControl() {
        return controlRegister;
    }

    public int getRegister() {
        return register;
    }


    /**
     * Default for devices without monitored state; AirConditionerItem overrides it to report
     * monitor changes.
     */
    public boolean updateState() {
        return false;
    }

    @Override
    public void updateUI() {

    }

    public void setTimeDelay(int timeDelay) {
        this.timeDelay = timeDelay;
    }

    public int getTimeDelay() {
        return timeDelay;
    }

    /**
     * The first match wins, in the order light name, curtain type, air name. Everything else gets
     * the fallback label. The name comparisons are case-sensitive; the type comparison is not.
     */
    private void processAddGroup(Xml item) {
        if (name.contains(GROUP_LIGHT)) {
            group = "Ánh sáng";
        } else if (type.toLowerCase(Locale.ROOT).contains(GROUP_CURTAIN)) {
            group = "Rèm";
        } else if (name.contains(GROUP_AIR)) {
            group = "Điều hòa";
        } else {
            group = "Khác";
        }
    }
}
