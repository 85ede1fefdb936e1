/*
 * Recognises which kind of entity a command targets. Three static-word leaves cover device,
 * function and schedule words, and each turns a matched row into a HomeCommandType carrying its
 * CommandType. HomeControlEntityModel's pipeline supplier looks for that HomeCommandType among the
 * results to decide which model to bring forward.
 */
package com.braverex.command.model.home;

import com.braverex.command.data.HomeModelData;
import com.braverex.command.data.entity.HomeCommandType;
import com.braverex.command.model.common.CollectionModel;
import com.braverex.command.model.common.StaticInputWordsModel;

public class HomeCommandTypeModel extends CollectionModel {
    @Override
    protected void init() {
        super.init();
        modelName = "HOME_COMMAND_TYPE";
    }

    @Override
    protected void initModels() {
        // Leaves are registered device, function, schedule, after anything super.initModels()
        // adds.
        super.initModels();
        addModels(
                new DeviceCommandTypeModel(),
                new FunctionCommandTypeModel(),
                new ScheduleCommandTypeModel()
        );
    }

    /**
     * Maps rows of HomeModelData.SCHEDULE_ENTITY_TYPE to SCHEDULE. The supplier leaves the model
     * order unchanged for this type.
     */
    class ScheduleCommandTypeModel extends StaticInputWordsModel<HomeCommandType> {
        public ScheduleCommandTypeModel() {
            super(HomeModelData.SCHEDULE_ENTITY_TYPE);
            modelName = "SCHEDULE_ENTITY_TYPE";
        }

        @Override
        protected HomeCommandType getDataFromStringArray(String[] data) {
            return HomeCommandType.createFromStringArray(data,HomeCommandType.CommandType.SCHEDULE);
        }
    }

    /**
     * Maps rows of HomeModelData.FUNCTION_ENTITY_TYPE to FUNCTION. When this type is found, the
     * supplier moves FunctionHomeModel ahead of the models before it.
     */
    class FunctionCommandTypeModel extends StaticInputWordsModel<HomeCommandType> {
        public FunctionCommandTypeModel() {
            super(HomeModelData.FUNCTION_ENTITY_TYPE);
            modelName = "FUNCTION_ENTITY_TYPE";
        }

        @Override
        protected HomeCommandType getDataFromStringArray(String[] data) {
            return HomeCommandType.createFromStringArray(data,HomeCommandType.CommandType.FUNCTION);
        }
    }

    /**
     * Maps rows of HomeModelData.DEVICE_ENTITY_TYPE to DEVICE. When this type is found, the
     * supplier moves DeviceItemModel ahead of the models before it.
     */
    class DeviceCommandTypeModel extends StaticInputWordsModel<HomeCommandType> {
        public DeviceCommandTypeModel() {
            super(HomeModelData.DEVICE_ENTITY_TYPE);
            modelName = "DEVICE_ENTITY_TYPE";
        }

        @Override
        protected HomeCommandType getDataFromStringArray(String[] data) {
            return HomeCommandType.createFromStringArray(data,HomeCommandType.CommandType.DEVICE);
        }
    }
}
