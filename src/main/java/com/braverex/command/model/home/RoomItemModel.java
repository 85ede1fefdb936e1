/*
 * Matches words against areas by area name. HomeControlEntityModel rebuilds it from the manager's
 * area list on each reload.
 */
package com.braverex.command.model.home;

import com.braverex.command.home.AreaCommon;
import com.braverex.command.model.common.ObjectInputWordsModel;

import java.util.Collection;

public class RoomItemModel extends ObjectInputWordsModel<AreaCommon<?>> {
    public RoomItemModel(Collection<? extends Object> data) {
        super(data);
    }

    @Override
    protected String[] getAlias(AreaCommon<?> data) {
        return new String[]{data.getAreaName()};
    }


}
