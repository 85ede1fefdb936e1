/*
 * Carries a TypeAmount, meaning all, some, only or none, alongside the name and id kept by
 * CommonData. The factories differ only in how the name and amount are set: of gives an empty
 * name, the tag-array forms build the name with getSimpleName, and the one-argument tag form
 * defaults the amount to NONE.
 */
package com.braverex.command.data.misc;

import com.braverex.command.common.CommonData;

public class AmountData extends CommonData {
    // region Properties
    protected TypeAmount typeAmount;
    // endregion Properties

    // region Create from
    public static AmountData of(TypeAmount deviceTypeAmount) {
        return new AmountData("", deviceTypeAmount);
    }

    public static AmountData createFromStringArray(String[] tags) {
        return new AmountData(getSimpleName(tags), TypeAmount.NONE);
    }

    public static AmountData createFromStringArray(String[] tags, TypeAmount deviceTypeAmount) {
        return new AmountData(getSimpleName(tags), deviceTypeAmount);
    }
    // endregion Create from

    //region Getters Setters


    public AmountData(String name, TypeAmount deviceTypeAmount) {
        super(name);

        this.typeAmount = deviceTypeAmount;
    }

    public TypeAmount typeAmount() {
        return typeAmount;
    }

    //endregion Getters Setters

    @Override
    public String toString() {
        return String.format("%s [typeAmount=%s, id=%s, name=%s]",
                getClass().getSimpleName(),
                typeAmount, id, name);
    }
}
