/*
 * Tags a raw device-type name string with the fixed TYPE label by passing both to the
 * StringWithTypeData constructor.
 */
package com.braverex.command.data.entity;

import com.braverex.command.common.StringWithTypeData;

public class HomeDeviceTypeFromName extends StringWithTypeData {

    public static final String TYPE = "HOME_DEVICE_TYPE_FROM_NAME";

    public HomeDeviceTypeFromName(String s) {
        super(TYPE, s);
    }
}
