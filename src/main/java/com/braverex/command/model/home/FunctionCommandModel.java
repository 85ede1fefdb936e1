/*
 * Matches words against function objects, aliasing each by its function name alone, under the same
 * model name and alias rule as FunctionHomeModel.
 */
package com.braverex.command.model.home;

import com.braverex.command.home.FunctionCommon;
import com.braverex.command.model.common.ObjectInputWordsModel;

import java.util.Collection;

public class FunctionCommandModel extends ObjectInputWordsModel<FunctionCommon<?>> {
    public FunctionCommandModel(Collection<? extends Object> data) {
        super(data);
        modelName = "FUNCTION_HOME_MODEL";
    }

    @Override
    protected String[] getAlias(FunctionCommon<?> functionCommand) {
        return new String[]{functionCommand.getFunctionName()};
    }
}
