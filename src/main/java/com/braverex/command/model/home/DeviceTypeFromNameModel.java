/*
 * Matches words from the HomeModelData.DEVICE_COMMON_TYPE table under the name
 * HOME_DEVICE_TYPE_FROM_NAME.
 */
package com.braverex.command.model.home;

import com.braverex.command.common.StringWithTypeData;
import com.braverex.command.data.HomeModelData;
import com.braverex.command.data.entity.HomeDeviceTypeFromName;
import com.braverex.command.model.common.StringMatchModel;

public class DeviceTypeFromNameModel extends StringMatchModel {


    public DeviceTypeFromNameModel() {
        super(HomeModelData.DEVICE_COMMON_TYPE, "HOME_DEVICE_TYPE_FROM_NAME");
    }

    @Override
    protected StringWithTypeData creatStringWithData(String data) {
        return new HomeDeviceTypeFromName(data);
    }


}
