/*
 * Names this collection model TIME_MODEL and adds a short-time and a short-date model after
 * whatever models the parent class registers.
 */
package com.braverex.command.model.time;

import com.braverex.command.model.common.CollectionModel;

public class TimeModel extends CollectionModel {

    @Override
    protected void init() {
        super.init();
        modelName = "TIME_MODEL";
    }

    @Override
    protected void initModels() {
        super.initModels();
        addModels(new ShortTimeModel(), new ShortDateModel());
    }
}
