/*
 * Describes a music device by id, name, network address and port.
 */
package com.braverex.command.home;

public interface MusicDeviceCommon<T> {

    public String getDeviceID();

    public String getDeviceName();

    public String ip();

    public int port();

    public T getDeviceObject();
}
