package com.braverex.command.data.command;

import com.braverex.command.data.HomeContext;
import com.braverex.command.data.control.Control;
import com.braverex.command.data.time.ValueUnit;
import com.braverex.command.home.DeviceCommon;
import com.braverex.command.home.helper.DeviceItemHelper;

/**
 * One device with the value and control asked for it.
 */
public class DeviceCommand {
    private DeviceCommon<?> device;
    private ValueUnit valueUnit;
    private Control control;

    public DeviceCommand(DeviceCommon<?> device, ValueUnit valueUnit, Control control) {
        this.device = device;
        this.valueUnit = valueUnit;
        this.control = control;
    }

    public DeviceCommon<?> getDevice() {
        return device;
    }

    public ValueUnit getValueUnit() {
        return valueUnit;
    }

    public Control getControl() {
        return control;
    }

    /**
     * Turns control and value into the value to set, kept as the ValueUnit (same unit, "" if none):
     * MAX/ON the highest value, MIN/OFF the lowest, VALUE the value said, UPPER/LOWER the device's
     * current value moved by the value said (or one step), kept within the range. False when that
     * cannot be worked out.
     */
    public boolean updateValueControl() {
        if (device == null || (control == null && valueUnit == null)) {
            return false;
        }
        HomeContext homeContext = HomeContext.getInstance();
        ValueUnit unit = valueUnit == null ? new ValueUnit(-1, "") : valueUnit;
        int value = unit.value();
        switch (control == null ? Control.TypeControl.VALUE : control.getTypeControl()) {
            case MAX:
            case ON:
                value = homeContext.maxValueControl();
                break;
            case MIN:
            case OFF:
                value = homeContext.minValueControl();
                break;
            case UPPER:
            case LOWER: {
                int current = DeviceItemHelper.getStateValueDevice(device, unit);
                if (current < 0) {
                    return false;
                }
                boolean upper = control.getTypeControl() == Control.TypeControl.UPPER;
                int step = unit.value() > 0 ? unit.value() : Math.abs(upper ? homeContext.incrementStep() : homeContext.decrementStep());
                value = upper ? current + step : current - step;
                value = Math.max(homeContext.minValueControl(), Math.min(homeContext.maxValueControl(), value));
                break;
            }
            default:
                break;
        }
        if (value < 0) {
            return false;
        }
        valueUnit = new ValueUnit(value, unit.unit());
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [device=" + device + ", valueUnit=" + valueUnit + ", control=" + control + "]";
    }
}
