/*
 * Matches words against functions, giving each FunctionCommon its function name as its single
 * alias. HomeControlEntityModel rebuilds this model from the manager's function list.
 */
package com.braverex.command.model.home;

import com.braverex.command.home.FunctionCommon;
import com.braverex.command.model.common.ObjectInputWordsModel;

import java.util.Collection;

public class FunctionHomeModel extends ObjectInputWordsModel<FunctionCommon<?>> {
    public FunctionHomeModel(Collection<? extends Object> data) {
        super(data);
        modelName = "FUNCTION_HOME_MODEL";
    }

    @Override
    protected String[] getAlias(FunctionCommon<?> function) {
        return new String[]{function.getFunctionName()};
    }
}
