package com.braverex.sync.interfaces.device;

import android.text.TextUtils;
import android.util.Log;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncMap;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

import java.util.Locale;

public class DeviceService extends SyncBase {
    public DeviceService() {
        // devices is declared below, but field initializers run before the constructor body, so it
        // is already set here.
        add(devices, "devices");
    }

    private DeviceMap devices = new DeviceMap();

    /**
     * Get device by name.
     *
     * @param devName
     * @return device
     */
    public Device getDeviceByName(String devName) {
        return (Device) devices.getValue(devName);
    }

    /**
     * Get device by address
     *
     * @param devAddr
     * @return device, or null if none has this address
     */
    public Device getDeviceByAddr(int devAddr) {
        // The first device in map order with a matching address wins. Later duplicates are never
        // returned.
        for (int i = 0; i < devices.getCount(); i++) {
            Device dev = (Device) devices.getValueAt(i);
            if (dev.Address.getValue() == devAddr) {
                return dev;
            }
        }
        return null;
    }

    private class DeviceMap extends SyncMap {

        @Override
        public Device createElement() {
            return new Device();
        }

    }

    /**
     * Request change status of a register in a device
     *
     * @param reg_id
     * @param value new values of register
     * @param dev_name device name
     */
    public void setDeviceRegister(int reg_id, int value, String dev_name) {
        // Only sends the command. The local register value is not changed here.
        String cmd = String.format(Locale.US, "<method service=\"device\""
                + " device=\"%s\""
                + " method=\"SetRegister\""
                + " register=\"%d\""
                + " value=\"%d\"/>", TextUtils.htmlEncode(dev_name), reg_id, value);
        ApplicationService.syncSession.writeText(cmd);
        Log.e("DeviceService", "Điều khiển: " + cmd);
    }

    /**
     * Method to load device info from xml fragment, action when load success
     * data
     *
     * @param data xml fragment
     */
    @Override
    public void loadFromXml(Xml data) {
        // Message 71 goes to each handler that is set, and only when the fragment contains a
        // devices child.
        super.loadFromXml(data);
        Xml xml = data.getChild("devices");
        if (xml != null) {
            if (ApplicationService.appHandler != null) {
                ApplicationService.appHandler
                        .sendEmptyMessage(71);
            }
            if (ApplicationService.deviceStateHandler != null) {
                ApplicationService.deviceStateHandler.sendEmptyMessage(
                        71);
            }
        }
    }
}
