/*
 * Holds a named home-level parameter and its HomeParamType, built from tags through getSimpleName
 * or from a name alone. The enum has the single constant NONE, so the stored type is NONE unless
 * null is passed; the one-argument overload sets it and returns the new value.
 */
package com.braverex.command.data.param;

import com.braverex.command.common.CommonData;

public class HomeParam extends CommonData {

    private HomeParamType homeParamType;

    public static HomeParam createFromStringArray(String[] tags, HomeParamType homeParamType) {
        return new HomeParam(getSimpleName(tags), homeParamType);
    }

    public HomeParam(String name, HomeParamType homeParamType) {
        super(name);
        this.homeParamType = homeParamType;
    }

    public HomeParam(String name) {
        this(name, HomeParamType.NONE);
    }

    public HomeParamType homeParamType(HomeParamType homeParamType) {
        this.homeParamType = homeParamType;
        return homeParamType;
    }

    public HomeParamType homeParamType() {
        return homeParamType;
    }

    public enum HomeParamType {
        NONE
    }
}
