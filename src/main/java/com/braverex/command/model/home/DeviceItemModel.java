/*
 * Matches words against the given devices, with each device's name as its only alias, and names
 * the model DEVICE_ITEM_MODEL.
 */
package com.braverex.command.model.home;

import com.braverex.command.home.DeviceCommon;
import com.braverex.command.model.common.ObjectInputWordsModel;

import java.util.Collection;

public class DeviceItemModel extends ObjectInputWordsModel<DeviceCommon<?>> {
    public DeviceItemModel(Collection<? extends Object> data) {
        super(data);
        modelName = "DEVICE_ITEM_MODEL";
    }

    @Override
    protected String[] getAlias(DeviceCommon<?> device) {
        return new String[]{device.getDeviceName()};
    }
}
