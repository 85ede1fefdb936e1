/*
 * Builds area, function, device and music-device wrappers from loosely typed inputs; function and
 * device builders also take an area argument.
 */
package com.braverex.command.home;

public interface HomeDataFactory {
    public AreaCommon<?> areaFrom(Object areaName, Object... objects);

	public FunctionCommon<?> functionFrom(Object functionName,
										  Object areaCommon, Object... objects);

	public DeviceCommon<?> deviceFrom(Object deviceName, Object areaCommon, Object... objects);

    public MusicDeviceCommon<?> musicDeviceFrom(Object deviceNameObject, Object... objects);
}
