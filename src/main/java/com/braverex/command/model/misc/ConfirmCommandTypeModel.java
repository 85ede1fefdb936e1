/*
 * Recognises yes/no confirmation words by grouping two static-word sub-models into one collection
 * model. The agree model is built from HomeModelData.AGREE_ENTITY_TYPE and the not-agree model
 * from HomeModelData.NOT_AGREE_ENTITY_TYPE. Each turns a matched alias array into a
 * ConfirmCommandType tagged with the matching ConfirmType.
 */
package com.braverex.command.model.misc;

import com.braverex.command.data.HomeModelData;
import com.braverex.command.data.misc.ConfirmCommandType;
import com.braverex.command.model.common.CollectionModel;
import com.braverex.command.model.common.StaticInputWordsModel;

public class ConfirmCommandTypeModel extends CollectionModel{

    @Override
    protected void init() {
        super.init();
        // Set after super.init() so the parent's initialisation cannot overwrite this name.
        modelName= "ConfirmCommandTypeModel";
    }

    @Override
    protected void initModels() {
        super.initModels();
        // The agree model is registered before the not-agree model.
        addModels(
                new AgreeCommandTypeModel(),
                new NotAgreeCommandTypeModel()
                );
    }

    class NotAgreeCommandTypeModel extends StaticInputWordsModel<ConfirmCommandType>{

        public NotAgreeCommandTypeModel() {
            super(HomeModelData.NOT_AGREE_ENTITY_TYPE);
            modelName = "NOT_AGREE_ENTITY_TYPE";
        }

        @Override
        protected ConfirmCommandType getDataFromStringArray(String[] alias) {
            // The ConfirmType is fixed per sub-model, so the word list alone decides which answer
            // is produced.
            return ConfirmCommandType.createFromStringArray(alias,ConfirmCommandType.ConfirmType.NOT_AGREE);
        }
        
    }

    class AgreeCommandTypeModel extends StaticInputWordsModel<ConfirmCommandType>{

        public AgreeCommandTypeModel() {
            super(HomeModelData.AGREE_ENTITY_TYPE);
            modelName = "AGREE_ENTITY_TYPE";
        }

        @Override
        protected ConfirmCommandType getDataFromStringArray(String[] alias) {
            return ConfirmCommandType.createFromStringArray(alias,ConfirmCommandType.ConfirmType.AGREE);
        }
    }
}
