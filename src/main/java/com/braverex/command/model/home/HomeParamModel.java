/*
 * Groups the parameter matchers used by HomeControlEntityModel, holding only the room parameter
 * collection.
 */
package com.braverex.command.model.home;

import com.braverex.command.model.common.CollectionModel;

public class HomeParamModel extends CollectionModel {
    @Override
    protected void init() {
        super.init();
        modelName = "HOME_PARAM_MODEL";
    }

    @Override
    protected void initModels() {
        super.initModels();
        addModels(
                new RoomParamModel()
        );
    }
}
