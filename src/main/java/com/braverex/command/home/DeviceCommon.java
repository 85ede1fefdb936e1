package com.braverex.command.home;

/**
 * Device abstraction tied to an area; T is the type getDeviceObject returns.
 */
public interface DeviceCommon<T> {
    /**
     * Get the ID of device.
     *
     * @return device ID
     */
    public String getDeviceID();

    public String getDeviceName();

    /**
     * The area (in home), the device is located.
     *
     * @return device's area
     */
    public AreaCommon<?> getArea();

    public T getDeviceObject();
}
