/*
 * Supplies collections of devices, functions, areas and music devices, plus a changed-data flag
 * and a reload operation.
 */
package com.braverex.command.home;

import java.util.Collection;

public interface HomeDataManager {
    public Collection<DeviceCommon<?>> devices();

    public Collection<FunctionCommon<?>> functions();

    public Collection<AreaCommon<?>> areas();

    public Collection<MusicDeviceCommon<?>> musics();

    public boolean isChangedData();

    public void reload();

}
