/*
 * Groups three phrase models, one per amount kind, under the collection model. Each phrase found
 * becomes an AmountData built from its words and the kind of the model that found it.
 */
package com.braverex.command.model.misc;

import com.braverex.command.data.misc.AmountData;
import com.braverex.command.data.misc.TypeAmount;
import com.braverex.command.model.common.CollectionModel;
import com.braverex.command.model.common.StaticInputWordsModel;

/**
 * Recognises how many targets the command covers: "tất cả", "một vài", "chỉ".
 */
public class AmountModel extends CollectionModel {
    public static final String[] ALL_AMOUNT = {"tất cả", "toàn bộ"};
    public static final String[] SOME_AMOUNT = {"một vài", "một số"};
    public static final String[] ONLY_AMOUNT = {"chỉ"};

    @Override
    protected void init() {
        super.init();
        // Set after super.init(), so this name replaces any name the parent set.
        modelName = "AMOUNT_MODEL";
    }

    @Override
    protected void initModels() {
        super.initModels();
        // One StaticInputWordsModel per phrase list, added in the order all, some, only.
        addModels(
                new TypeAmountModel(ALL_AMOUNT, TypeAmount.ALL),
                new TypeAmountModel(SOME_AMOUNT, TypeAmount.SOME),
                new TypeAmountModel(ONLY_AMOUNT, TypeAmount.ONLY)
        );
    }

    class TypeAmountModel extends StaticInputWordsModel<AmountData> {
        private TypeAmount typeAmount;

        public TypeAmountModel(String[] data, TypeAmount typeAmount) {
            super(data);
            this.typeAmount = typeAmount;
            // Built from typeAmount's string form, e.g. ALL_AMOUNT when that form is ALL.
            modelName = typeAmount + "_AMOUNT";
        }

        @Override
        protected AmountData getDataFromStringArray(String[] data) {
            return AmountData.createFromStringArray(data, typeAmount);
        }
    }
}
