/*
 * Matches words against HomeDeviceType entries, using every alias of each entry's device type.
 * Unlike the neighbouring models, it sets no modelName.
 */
package com.braverex.command.model.home;

import com.braverex.command.data.entity.HomeDeviceType;
import com.braverex.command.model.common.ObjectInputWordsModel;

import java.util.Collection;

public class HomeDeviceTypeModel extends ObjectInputWordsModel<HomeDeviceType> {

    public HomeDeviceTypeModel(Collection<? extends Object> data) {
        super(data);
    }

    @Override
    protected String[] getAlias(HomeDeviceType data) {
        return data.deviceType().alias();
    }
}
