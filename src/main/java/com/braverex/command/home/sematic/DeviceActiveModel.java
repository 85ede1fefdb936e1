/*
 * Holds one activation method that takes a control, a value unit and a schedule, with an empty
 * body.
 */
package com.braverex.command.home.sematic;

import com.braverex.command.data.control.Control;
import com.braverex.command.data.time.ScheduleObject;
import com.braverex.command.data.time.ValueUnit;

public class DeviceActiveModel {
    public void active(Control control, ValueUnit valueUnit, ScheduleObject scheduleInput){

    }
}
