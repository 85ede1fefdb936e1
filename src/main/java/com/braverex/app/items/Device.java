/*
 * Base item that keeps the name of the backing device, read from the XML "device" attribute or
 * from the VirtualDevice, so subclasses such as Curtain can look the device up by name.
 */
package com.braverex.app.items;

import com.braverex.sync.interfaces.data.VirtualDevice;
import com.braverex.util.Xml;

/**
 * Kieu doi tuong mac dinh
 */
public class Device extends ObjectItem {
    private String deviceName;
    
    public Device(Xml xml, double width) {
        super(xml, width);
        
        deviceName = xml.getAttrib("device");
    }
    
    public Device(VirtualDevice device, double width) {
        super(device, width);
        
        deviceName = device.getDevice();
    }
    
    protected String getDeviceName() {
        return deviceName;
    }
}
