/*
 * Adapts a DeviceItem to DeviceCommon and pairs it with the area passed to the constructor; the
 * name, ID and string form are read from the wrapped device on each call.
 */
package com.braverex.command.sample;

import com.braverex.command.home.AreaCommon;
import com.braverex.command.home.DeviceCommon;
import com.braverex.sync.interfaces.data.DeviceItem;

public class SampleDeviceItem implements DeviceCommon<DeviceItem> {
    private DeviceItem device;
    /**
     * The caller supplies this area; it is not looked up from the device.
     */
    private AreaCommon<?> area;

    public SampleDeviceItem(DeviceItem deviceItem, AreaCommon<?> area) {
        this.device = deviceItem;
        this.area = area;
    }

    @Override
    public String getDeviceName() {
        return this.device.getName();
    }

    @Override
    public String getDeviceID() {
        // The ID is the value returned by getDevice, turned into text by concatenation.
        return "" + this.device.getDevice();
    }

    @Override
    public DeviceItem getDeviceObject() {
        return this.device;
    }

    @Override
    public AreaCommon<?> getArea() {
        return this.area;
    }

    @Override
    public String toString() {
        return this.device.toString();
    }
}
