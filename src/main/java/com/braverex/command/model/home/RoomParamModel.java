/*
 * Groups matchers for room measurements. Each leaf reads a static word table from HomeModelData
 * and turns a matched row into a RoomParam whose RoomParamType is fixed by the leaf. The three
 * leaves differ only in table, name and type.
 */
package com.braverex.command.model.home;

import com.braverex.command.data.HomeModelData;
import com.braverex.command.data.param.RoomParam;
import com.braverex.command.model.common.CollectionModel;
import com.braverex.command.model.common.StaticInputWordsModel;

public class RoomParamModel extends CollectionModel {
    @Override
    protected void init() {
        super.init();
        modelName = "ROOM_PARAM_MODEL";
    }

    @Override
    protected void initModels() {
        // Leaves are registered humidity, illuminance, temperature, after anything
        // super.initModels() adds.
        super.initModels();
        addModels(
                new HumidityParamModel(),
                new IlluminanceParamModel(),
                new TemperatureParamModel()
        );
    }

    /**
     * Maps rows of HomeModelData.TEMPERATURE_PARAM to TEMPERATURE parameters.
     */
    class TemperatureParamModel extends StaticInputWordsModel<RoomParam> {
        public TemperatureParamModel() {
            super(HomeModelData.TEMPERATURE_PARAM);
            modelName = "TEMPERATURE_PARAM";
        }

        @Override
        protected RoomParam getDataFromStringArray(String[] data) {
            return RoomParam.createFromStringArray(data, RoomParam.RoomParamType.TEMPERATURE);
        }
    }

    /**
     * Maps rows of HomeModelData.ILLUMINANCE_PARAM to ILLUMINANCE parameters.
     */
    class IlluminanceParamModel extends StaticInputWordsModel<RoomParam> {
        public IlluminanceParamModel() {
            super(HomeModelData.ILLUMINANCE_PARAM);
            modelName = "ILLUMINANCE_PARAM";
        }

        @Override
        protected RoomParam getDataFromStringArray(String[] data) {
            return RoomParam.createFromStringArray(data, RoomParam.RoomParamType.ILLUMINANCE);
        }
    }

    /**
     * Maps rows of HomeModelData.HUMIDITY_PARAM to HUMIDITY parameters.
     */
    class HumidityParamModel extends StaticInputWordsModel<RoomParam> {
        public HumidityParamModel() {
            super(HomeModelData.HUMIDITY_PARAM);
            modelName = "HUMIDITY_PARAM";
        }

        @Override
        protected RoomParam getDataFromStringArray(String[] data) {
            return RoomParam.createFromStringArray(data, RoomParam.RoomParamType.HUMIDITY);
        }
    }
}
