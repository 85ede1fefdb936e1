/*
 * Base for the device types in this package: the constructor stores the XML, the room and the
 * type, name and device attributes, and picks an icon from the type. Subclass constructors then
 * fill in controlRegister, stateRegister, setRegister and key, which stay 0 and null here. The
 * public constants hold the register numbers, the IRZ group layout and the value ranges that
 * subclasses and other code use.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.util.Xml;

public class DeviceItem extends Item {
    /**
     * id and next are only ever set to 1, here and in the constructor, so getId and getNext return
     * 1 for every device.
     */
    private int id = 1;
    private int next = 1;

    protected int roomID;
    private String type;
    private String name;
    private String icon;
    private String device;
    private Xml xml;

    protected int controlRegister;
    protected int stateRegister;
    protected int setRegister;

    /**
     * Each subclass builds the key as the device name followed by a register number, except
     * DeviceLock, which uses the device name alone.
     */
    protected String key;

    public static final String TYPE_LOCK = "lock";
    /**
     * Same string as ContextService.AIR_DEVICE_TYPE, which saveData checks to write air
     * conditioners with nested registers.
     */
    public static final String TYPE_AIR = "air conditioner";
    public static final String TYPE_RELAY = "relay";
    public static final String TYPE_TRIAC = "triac";
    public static final String TYPE_FAN = "fan";
    public static final String TYPE_KTS = "kts";
    public static final String TYPE_MEDIA = "media";
    public static final String TYPE_TV = "tv";
    public static final String TYPE_CURTAIN = "curtain";

    public static final int KTS_REGISTER_ADJUST = 3;
    public static final int TV_REGISTER_ADJUST = 0;
    public static final int TV_ON_OFF_REGISTER = 16;

    public static final int FAN_ON_OFF_REGISTER = 16;
    public static final int FAN_CONTROL_REGISTER = 18;

    public static final int BATTERY_REGISTER = 0x0100;
    public static final int LOCK_REGISTER = 0x0134;
    public static final int DOOR_STATE_REGISTER = 0x0135;
    public static final int PIN_MONITOR_REGISTER = 0x0138;
    public static final int LEGHT_MASTER = 0x0141;
    public static final int MASTER_PIN0 = 0x0142;
    public static final int MASTER_PIN1 = 0x0143;
    public static final int MASTER_PIN2 = 0x0144;

    /**
     * IRZ devices repeat a block of six registers per group, starting at 16 for group 1; group g
     * adds (g - 1) * 6, so group 4 starts at 34.
     */
    public static final int IRZ_GROUP_REGISTER_COUNT = 6;
    public static final int IRZ_ON_OFF_REGISTER = 16;
    public static final int IRZ_TEMP_REGISTER = 17;
    public static final int IRZ_MODE_REGISTER = 18;
    public static final int IRZ_SWING_REGISTER = 19;
    public static final int IRZ_FAN_SPEED_REGISTER = 21;
    public static final int IRZ_GROUP_MAX = 4;

    public static final int CC6_ON_OFF_REGISTER = 0x005A;
    public static final int CC6_TEMP_REGISTER = 0x0056;
    public static final int CC6_FAN_SPEED_REGISTER = 0x0057;
    public static final int CC6_SWING_REGISTER = 0x0058;
    public static final int CC6_MODE_REGISTER = 0x0059;

    /**
     * Lower and upper limits for the air conditioner temperature, speed, mode and swing values.
     */
    public static final int MIN_TEMPERATURE = 18;
    public static final int MAX_TEMPERATURE = 30;

    public static final int MIN_SPEED_VALUE = 0;
    public static final int MAX_SPEED_VALUE = 4;

    public static final int MIN_MODE_VALUE = 0;
    public static final int MAX_MODE_VALUE = 4;

    public static final int MIN_SWING_VALUE = 0;
    public static final int MAX_SWING_VALUE = 6;

    public DeviceItem(Xml xml, int roomID) {
        super(xml);
        this.xml = xml;
        this.roomID = roomID;
        this.id = 1;
        this.next = 1;

        this.type = xml.getAttrib("type");
        this.name = xml.getAttrib("name");
        this.device = xml.getAttrib("device");

        // type must not be null, since a switch on a null String throws NullPointerException.
        // Types with a fixed icon ignore the icon attribute; relay, triac, media and any other
        // type read it.
        switch (type) {
            case DeviceItem.TYPE_AIR:
                icon = "air_conditioner";
                break;
            case DeviceItem.TYPE_LOCK:
                icon = "lock";
                break;
            case DeviceItem.TYPE_CURTAIN:
                icon = "curtain";
                break;
            case DeviceItem.TYPE_TV:
            case DeviceItem.TYPE_KTS:
                icon = "tv";
                break;
            case DeviceItem.TYPE_FAN:
                icon = "fan";
                break;
            default:
                this.icon = xml.getAttrib("icon");
                break;
        }
    }

    public int getId() {
        return id;
    }

    public int getNext() {
        return next;
    }

    public int getRoomID() {
        return roomID;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDevice() {
        return device;
    }

    public int getControlRegister() {
        return controlRegister;
    }

    public int getStateRegister() {
        return stateRegister;
    }

    public int getSetRegister() {
        return setRegister;
    }

    public String getKey() {
        return key;
    }

    public Xml getXml() {
        return xml;
    }
}
