/*
 * Matches words against areas, aliasing each by its area name alone. It sets no modelName and uses
 * the same alias rule as RoomItemModel.
 */
package com.braverex.command.model.home;

import com.braverex.command.home.AreaCommon;
import com.braverex.command.model.common.ObjectInputWordsModel;

import java.util.Collection;

public class RoomCommandModel extends ObjectInputWordsModel<AreaCommon<?>> {
    public RoomCommandModel(Collection<? extends Object> data) {
        super(data);
    }

    @Override
    protected String[] getAlias(AreaCommon<?> area) {
        return new String[]{area.getAreaName()};
    }
}
