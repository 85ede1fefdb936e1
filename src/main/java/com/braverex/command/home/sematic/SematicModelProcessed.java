/*
 * Turns the items of a ResultsProcess into one CommandRequestModel. process sorts each item by
 * runtime type into slots: area, devices, music device and control, value, controls, time and date
 * parts, repeat, device-type hints, functions and room parameter. It builds a ScheduleObject from
 * the time and date slots, then picks a result in fixed order. That is a function command if any
 * function was found, then a music command, a one-device command, a multi-device command limited
 * to the target area, or NonCommandActive. When no area was named, the home context's current room
 * stands in. Instances come only from a lazily created singleton.
 */
package com.braverex.command.home.sematic;

import com.braverex.command.common.CommandRequestModel;
import com.braverex.command.common.active.NonCommandActive;
import com.braverex.command.data.HomeContext;
import com.braverex.command.data.control.Control;
import com.braverex.command.data.entity.HomeDeviceType;
import com.braverex.command.data.entity.HomeDeviceTypeFromName;
import com.braverex.command.data.music.MusicControl;
import com.braverex.command.data.music.MusicControlWithParam;
import com.braverex.command.data.param.RoomParam;
import com.braverex.command.data.time.DateValue;
import com.braverex.command.data.time.DayOfWeek;
import com.braverex.command.data.time.ScheduleObject;
import com.braverex.command.data.time.TimeRepeat;
import com.braverex.command.data.time.TimeValue;
import com.braverex.command.data.time.ValueUnit;
import com.braverex.command.home.AreaCommon;
import com.braverex.command.home.DeviceCommon;
import com.braverex.command.home.FunctionCommon;
import com.braverex.command.home.MusicDeviceCommon;
import com.braverex.command.home.active.DeviceCommandWithSchedule;
import com.braverex.command.home.active.DevicesCommandWithSchedule;
import com.braverex.command.home.active.FunctionCommandWithSchedule;
import com.braverex.command.home.active.MusicCommandActiveWithSchedule;
import com.braverex.command.home.helper.DeviceItemHelper;
import com.braverex.command.home.helper.MusicDeviceItemHelper;
import com.braverex.command.struct.result.ResultsProcess;
import com.braverex.command.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.MonthDay;
import org.joda.time.Period;

public class SematicModelProcessed {
    /**
     * volatile is needed for the double-checked locking below, so another thread never sees a
     * reference to a half-built instance.
     */
    private static volatile SematicModelProcessed sematicModelProcessed;

    /**
     * The outer check skips locking once the instance exists. The inner check, under the class
     * lock, stops two threads that both saw null from each creating one.
     */
    public static SematicModelProcessed getInstance() {
        if (sematicModelProcessed == null) {
            synchronized (SematicModelProcessed.class) {
                if (sematicModelProcessed == null) {
                    sematicModelProcessed = new SematicModelProcessed();
                }
            }
        }

        return sematicModelProcessed;
    }

    /**
     * Single-valued slots keep the last matching item and lists collect every match. Which result
     * is built depends on which slots ended up filled, checked in the order below.
     */
    public CommandRequestModel process(ResultsProcess resultsProcess, HomeContext homeContext) {
        Iterator<Object> iterator = resultsProcess.iterator();

        List<Control> controlList = new ArrayList<>();
        LocalTime localTime = null;
        Duration duration = null;
        // Defaults to AM_PM unless a DayContext item appears in the results.
        TimeValue.DayContext dayContext = TimeValue.DayContext.AM_PM;
        Period period = null;
        LocalDate localDate = null;
        MonthDay monthDay = null;
        DayOfWeek dayOfWeek = null;
        TimeRepeat timeRepeat = null;
        ValueUnit valueUnit = null;
        AreaCommon<?> homeItem = null;

        Collection<DeviceCommon<?>> deviceItemList = new ArrayList<>();
        List<FunctionCommon<?>> functionItemList = new ArrayList<>();

        RoomParam roomParam = null;
        MusicControl musicControl = null;
        MusicDeviceCommon musicDeviceItem = null;

        HomeDeviceType deviceType = null;
        HomeDeviceTypeFromName homeDeviceTypeFromName = null;

        // Each item goes to the first slot whose type it matches and skips the rest; items of none
        // of the listed types are ignored.
        while (iterator.hasNext()){
            Object item = iterator.next();

            if(item instanceof  AreaCommon){
                homeItem = (AreaCommon<?>) item;
                continue;
            }
            if(item instanceof DeviceCommon){
                deviceItemList.add((DeviceCommon<?>) item);
                continue;
            }

            if(item instanceof MusicDeviceCommon){
                musicDeviceItem = (MusicDeviceCommon) item;
                continue;
            }

            if(item instanceof MusicControl){
                musicControl = (MusicControl) item;
                continue;
            }

            if(item instanceof ValueUnit){
                valueUnit = (ValueUnit) item;
                continue;
            }

            if(item instanceof Control){
                controlList.add((Control) item);
                continue;
            }

            if(item instanceof LocalTime){
                localTime = (LocalTime) item;
                continue;
            }

            if(item instanceof LocalDate){
                localDate = (LocalDate) item;
                continue;
            }

            if(item instanceof MonthDay){
                monthDay = (MonthDay) item;
                continue;
            }

            if(item instanceof Period){
                period = (Period) item;
                continue;
            }

            if(item instanceof Duration){
                duration = (Duration) item;
                continue;
            }

            if(item instanceof DayOfWeek){
                dayOfWeek = (DayOfWeek) item;
                continue;
            }

            if(item instanceof TimeRepeat){
                timeRepeat = (TimeRepeat) item;
                continue;
            }

            if(item instanceof TimeValue.DayContext){
                dayContext = (TimeValue.DayContext) item;
                continue;
            }

            if(item instanceof HomeDeviceType){
                deviceType = (HomeDeviceType) item;
                continue;
            }

            if(item instanceof HomeDeviceTypeFromName){
                homeDeviceTypeFromName = (HomeDeviceTypeFromName) item;
                continue;
            }

            if(item instanceof FunctionCommon){
                functionItemList.add((FunctionCommon<?>) item);
                continue;
            }

            // This is the last test, so no continue is needed.
            if(item instanceof RoomParam){
                roomParam = (RoomParam) item;
            }
        }

        // Time and date parts that never appeared are passed on as null.
        TimeValue timeValue = new TimeValue(localTime, duration, dayContext);
        DateValue dateValue = new DateValue(localDate, monthDay, dayOfWeek, period);

        ScheduleObject scheduleObject = new ScheduleObject(timeValue, dateValue, timeRepeat, homeContext);

        // When no area was named, the current room is used for the function, device and music
        // lookups below.
        if(homeItem == null){
            homeItem = homeContext.currentRoomItem();
        }

        // A non-null result here means at least one function item was found, and it wins over
        // devices, music and values.
        CommandRequestModel requestModel = parseFunctionCommand(homeItem, functionItemList, scheduleObject);

        if(requestModel != null){
            return requestModel;
        }

        // Only a TEMPERATURE room parameter yields a value here; any other room parameter leaves
        // valueUnit null.
        if(valueUnit == null){
            valueUnit = updateValueUnitByRoomParam(roomParam);
        }

        // parseControl needs the final valueUnit, because whether a value exists changes which
        // control is chosen.
        Control control = parseControl(controlList, valueUnit);

        // Devices are looked up only when none came from the results. A room parameter is tried
        // first, then music, then the device-type hints.
        if(deviceItemList.size() <= 0){
            if(roomParam != null){
                DeviceCommon<?> paramDevice = DeviceItemHelper.getDevicesInRoomByRoomParam(homeItem, roomParam);
                // A room without such a device gives NonCommandActive below.
                if (paramDevice != null) deviceItemList.add(paramDevice);
            } else {
                // The music path is reached only when no devices were named and there is no room
                // parameter. Without a music device it falls back to the area's music device, or
                // gives up.
                if (musicControl != null) {
                    if (musicDeviceItem == null) {
                        musicDeviceItem = MusicDeviceItemHelper.getMusicDeviceItem(homeItem);
                        if (musicDeviceItem == null) {
                            return new NonCommandActive();
                        }
                    }

                    // Unmarked word groups from the parse are joined into strings and empty ones
                    // dropped. When this reaches ScheduleHelper.scheduleMusic, the last of them is
                    // sent as the song.
                    List<List<String>> listOfList = resultsProcess.stringsMark().getUnMarks();
                    List<String> stringList = new ArrayList<>();
                    for (List<String> lst : listOfList) {
                        String string = StringUtil.joinString(lst);
                        if (string == null || string.isEmpty()) {
                            continue;
                        }
                        stringList.add(string);
                    }

                    String[] param = stringList.toArray(new String[stringList.size()]);
                    MusicControlWithParam musicControlWithParam = new MusicControlWithParam(param, musicControl);

                    return new MusicCommandActiveWithSchedule(musicDeviceItem, musicControlWithParam, scheduleObject);
                } else {
                    // Hints are tried in order: explicit device type, then type derived from a
                    // name, then the value unit. With none of them the list stays empty and
                    // NonCommandActive results.
                    if (deviceType != null) {
                        deviceItemList = DeviceItemHelper.getDevicesInRoomByType(homeItem, deviceType);
                    } else if (homeDeviceTypeFromName != null) {
                        deviceItemList = DeviceItemHelper.getDevicesInRoomByTypeName(homeItem, homeDeviceTypeFromName);
                    } else if (valueUnit != null) {
                        deviceItemList = DeviceItemHelper.getDevicesInRoomByValueUnit(homeItem, valueUnit);
                    }
                }
            }
        }

        // Exactly one device plus a control gives a one-device command, without the area filter
        // used below. With one device and no control, the code falls through to that filter.
        if(deviceItemList.size() == 1 && control != null){
            return new DeviceCommandWithSchedule(deviceItemList.iterator().next(), valueUnit, control, scheduleObject);
        }

        Collection<DeviceCommon<?>> deviceActive = new ArrayList<>();

        // Area IDs are compared as strings, so an area ID of 3 on the current area matches a
        // device whose area ID is "3".
        for(DeviceCommon<?> deviceCommon : deviceItemList){
            if(deviceCommon.getArea().getAreaID().equals("" + homeItem.getAreaID())){
                deviceActive.add(deviceCommon);
            }
        }

        // The multi-device command can carry a null control and a null value when neither was
        // found.
        if(deviceActive.size() > 0){
            return new DevicesCommandWithSchedule(deviceActive, valueUnit, control, scheduleObject);
        }

        return new NonCommandActive();
    }

    /**
     * Maps a room parameter to a default value: TEMPERATURE gives value -1 with unit ℃. A null
     * parameter, NONE or any other type gives null.
     */
    private ValueUnit updateValueUnitByRoomParam(RoomParam roomParam){
        ValueUnit valueUnit = null;

        if(roomParam == null){
            return null;
        }

        RoomParam.RoomParamType roomParamType = roomParam.getRoomParamType();

        if(roomParamType == RoomParam.RoomParamType.NONE){
            return null;
        }

        if(roomParamType == RoomParam.RoomParamType.TEMPERATURE){
            valueUnit = new ValueUnit(-1, "℃");
        }

        return valueUnit;
    }

    /**
     * Throws if an instance already exists, so a second construction, for example through
     * reflection after getInstance, fails.
     */
    private SematicModelProcessed() {
        if (sematicModelProcessed != null) {
            throw new RuntimeException("Using getInstance() do get instance of class");
        }
    }

    /**
     * Returns null when there are no functions so process goes on to devices. Without an area the
     * first function is used. Otherwise the last function whose area ID equals the area's is used,
     * falling back to the first when none match.
     */
    private CommandRequestModel parseFunctionCommand(AreaCommon<?> areaCommon, List<FunctionCommon<?>> functionItems, ScheduleObject scheduleObject) {
        if (functionItems.size() == 0) {
            return null;
        }

        if (functionItems.size() == 0) {
            return null;
        }

        FunctionCommon<?> functionItem = functionItems.get(0);
        if(areaCommon == null){
            return new FunctionCommandWithSchedule(functionItem, scheduleObject);
        }
        // There is no break, so with several matches in the area the last one is kept.
        for(FunctionCommon<?> functionCommon : functionItems){
            if(functionCommon.getArea().getAreaID().equals(areaCommon.getAreaID())){
                functionItem = functionCommon;
            }
        }

        return new FunctionCommandWithSchedule(functionItem, scheduleObject);
    }

    /**
     * Sorts controls into one slot per type, keeping the last of each; types other than these five
     * are dropped. It then picks one by priority, and returns a fresh VALUE control when nothing
     * was picked but a value exists.
     */
    private Control parseControl(List<Control> listControl, ValueUnit valueUnit) {
        Control control = null;

        if(!listControl.isEmpty()){
            Control upper = null;
            Control lower = null;
            Control valueC = null;
            Control min = null;
            Control max = null;

            for(Control controlItem : listControl){
                Control.TypeControl typeControl = controlItem.getTypeControl();

                switch (typeControl){
                    case VALUE:
                        valueC = controlItem;
                        break;
                    case LOWER:
                        lower = controlItem;
                        break;
                    case MIN:
                        min = controlItem;
                        break;
                    case MAX:
                        max = controlItem;
                        break;
                    case UPPER:
                        upper = controlItem;
                        break;
                    default:
                        break;
                }
            }

            // Conflicting controls (lower/upper, min/max, lower/max, upper/min) leave the control undecided
            if((lower == null || upper == null) && (min == null || max == null)
                    && (lower == null || max == null) && (upper == null || min == null)){
                // With a value the priority is lower, upper, then value. Without one it is min,
                // max, lower, upper, and a VALUE control is never chosen. For example, VALUE and
                // LOWER with a value of 50 give LOWER.
                if(valueUnit != null){
                    if(lower != null){
                        control = lower;
                    } else if(upper != null){
                        control = upper;
                    } else if(valueC != null) {
                        control = valueC;
                    }
                } else {
                    if(min != null){
                        control = min;
                    } else if(max != null){
                        control = max;
                    } else if(lower != null){
                        control = lower;
                    } else if(upper != null){
                        control = upper;
                    }
                }
            }
        }

        // This fallback also covers the conflicting cases: LOWER and UPPER together with a value
        // give a new VALUE control, while without a value the result is null.
        if(control == null){
            if(valueUnit !=  null){
                return Control.of(Control.TypeControl.VALUE);
            }
        }

        return control;
    }
}
