/*
 * Static helpers that find home devices and read or write their registers. The lookup methods scan
 * the device list from SMCService.homeServiceSync and narrow it with chained Predicate objects: a
 * room match by area ID, then a type or caller test. The register methods map a DeviceItem and a
 * ValueUnit to a register number, using a group-based layout for air conditioners and the item's
 * own control or state register for relays. getStateValueDevice and setValueToDevice use these
 * numbers to read a value through a StateMonitor stored in SMCService.stateMonitor, or to write
 * one through ApplicationService.deviceService.
 */
package com.braverex.command.home.helper;

import android.util.Log;

import com.braverex.app.items.StateMonitor;
import com.braverex.command.SMCManager;
import com.braverex.command.SMCService;
import com.braverex.command.common.Predicate;
import com.braverex.command.data.command.DeviceCommand;
import com.braverex.command.data.entity.HomeDeviceType;
import com.braverex.command.data.entity.HomeDeviceTypeFromName;
import com.braverex.command.data.param.RoomParam;
import com.braverex.command.data.time.ValueUnit;
import com.braverex.command.home.AreaCommon;
import com.braverex.command.home.DeviceCommon;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.DeviceAir;
import com.braverex.sync.interfaces.home.device.RelayItem;
import com.braverex.sync.interfaces.home.device.TVItem;
import com.braverex.sync.interfaces.home.device.TriacItem;

import java.util.ArrayList;
import java.util.Collection;

public class DeviceItemHelper {
    /**
     * Returns the first device, in the order devices() yields them, that passes the predicate, or
     * null if none does. A null predicate returns null here, unlike getDeviceItemsWithFilter,
     * which treats null as accept-all.
     */
    public static DeviceCommon<?> getDeviceItemWithFilter(
            Predicate<DeviceCommon<?>> _predicate) {
        if (_predicate == null)
            return null;
        for (DeviceCommon<?> deviceItem : SMCService.homeServiceSync
                .devices()) {
            if (_predicate.test(deviceItem)) {
                return deviceItem;
            }
        }
        return null;
    }

    /**
     * Collects every device passing the predicate into a new ArrayList in the order of devices();
     * the list is empty, not null, when nothing matches.
     */
    public static Collection<DeviceCommon<?>> getDeviceItemsWithFilter(
            Predicate<DeviceCommon<?>> _predicate) {
        // A null predicate is replaced by one that accepts everything, so the call returns the
        // whole device list.
        if (_predicate == null) {
            _predicate = new Predicate<DeviceCommon<?>>() {
                @Override
                public boolean test(DeviceCommon<?> item) {
                    return true;
                }
            };
        }
        Collection<DeviceCommon<?>> resultCollection = new ArrayList<DeviceCommon<?>>();
        for (DeviceCommon<?> deviceItem : SMCService.homeServiceSync
                .devices()) {
            if (_predicate.test(deviceItem)) {
                resultCollection.add(deviceItem);
            }
        }
        return resultCollection;
    }

    /**
     * Finds the first device whose area ID equals the room's and which passes _checkValid. Both
     * arguments are required: if either is null no search is made and null is returned.
     */
    public static DeviceCommon<?> getDeviceItemInRoom(AreaCommon<?> _roomCommon,
                                                      Predicate<DeviceCommon<?>> _checkValid) {
        if (_roomCommon == null || _checkValid == null) {
            return null;
        }
        return getDeviceItemWithFilter(new Predicate<DeviceCommon<?>>() {

            @Override
            public boolean test(DeviceCommon<?> item) {
                // The room test runs first and && short-circuits, so _checkValid is only asked
                // about devices already in the room.
                boolean result = _roomCommon.getAreaID().equals(
                        item.getArea().getAreaID())
                        && _checkValid.test(item);
                return result;
            }
        });
    }

    /**
     * Returns all devices matching both a room and a validity test, where either may be null to
     * mean no restriction; with both null the result is every device.
     */
    public static Collection<DeviceCommon<?>> getDeviceItemsInRoom(
            AreaCommon<?> _roomCommon, Predicate<DeviceCommon<?>> _checkValid) {
        Predicate<DeviceCommon<?>> checkRoomHandler = new Predicate<DeviceCommon<?>>() {

            @Override
            public boolean test(DeviceCommon<?> item) {
                return true;
            }
        };

        // Only a non-null room replaces the accept-all check with an area ID comparison.
        if (_roomCommon != null)
            checkRoomHandler = new Predicate<DeviceCommon<?>>() {

                @Override
                public boolean test(DeviceCommon<?> item) {
                    boolean result = _roomCommon.getAreaID().equals(
                            item.getArea().getAreaID());
                    return result;
                }
            };
        Predicate<DeviceCommon<?>> checkValidHandler = new Predicate<DeviceCommon<?>>() {

            @Override
            public boolean test(DeviceCommon<?> item) {
                return true;
            }
        };
        if (_checkValid != null)
            checkValidHandler = _checkValid;
        // Copied into final locals so the anonymous predicate below can capture them.
        final Predicate<DeviceCommon<?>> finalCheckRoomHandler = checkRoomHandler;
        final Predicate<DeviceCommon<?>> finalCheckValidHandler = checkValidHandler;
        Collection<DeviceCommon<?>> result = getDeviceItemsWithFilter(new Predicate<DeviceCommon<?>>() {

            @Override
            public boolean test(DeviceCommon<?> item) {
                boolean result = finalCheckRoomHandler.test(item)
                        && finalCheckValidHandler.test(item);
                return result;
            }
        });
        return result;
    }

    /**
     * Chooses the device class to look for from the requested type: air types match DeviceAir
     * objects, TV types TVItem and curtain types TriacItem, limited to the room, or to no room
     * when _roomCommon is null. Any other type leaves the result null rather than an empty list.
     */
    public static Collection<DeviceCommon<?>> getDevicesInRoomByType(
            AreaCommon<?> _roomCommon, HomeDeviceType _deviceType) {
        Collection<DeviceCommon<?>> result = null;
        HomeDeviceType.DeviceType type = _deviceType.deviceType();
        if (type instanceof HomeDeviceType.AIRDeviceType) {
            result = getDeviceItemsInRoom(_roomCommon,
                    new Predicate<DeviceCommon<?>>() {

                        @Override
                        public boolean test(DeviceCommon<?> item) {
                            Object deviceItem = item.getDeviceObject();
                            return deviceItem instanceof DeviceAir;
                        }
                    });
        } else if (type instanceof HomeDeviceType.TVDeviceType) {
            result = getDeviceItemsInRoom(_roomCommon,
                    new Predicate<DeviceCommon<?>>() {
                        @Override
                        public boolean test(DeviceCommon<?> item) {
                            Object deviceItem = item.getDeviceObject();
                            return deviceItem instanceof TVItem;
                        }
                    });
        } else if (type instanceof HomeDeviceType.CurtainDeviceType) {
            result = getDeviceItemsInRoom(_roomCommon,
                    new Predicate<DeviceCommon<?>>() {

                        @Override
                        public boolean test(DeviceCommon<?> item) {
                            Object deviceItem = item.getDeviceObject();
                            return deviceItem instanceof TriacItem;
                        }
                    });
        }
        return result;
    }

    /**
     * Selects devices in the room whose name, after passing through SMCManager.textProcesser,
     * begins with the type's name value; startsWith is case-sensitive, so the value must match the
     * processed name exactly at its start.
     */
    public static Collection<DeviceCommon<?>> getDevicesInRoomByTypeName(
            AreaCommon<?> _roomCommon, HomeDeviceTypeFromName _deviceTypeFromName) {
        final String typeFromNameValue = _deviceTypeFromName.value();
        Collection<DeviceCommon<?>> result = getDeviceItemsInRoom(_roomCommon,
                new Predicate<DeviceCommon<?>>() {
                    @Override
                    public boolean test(DeviceCommon<?> item) {
                        String deviceName = SMCManager.textProcesser.apply(item.getDeviceName());
                        return deviceName.startsWith(typeFromNameValue);
                    }
                });
        return result;
    }

    /**
     * A ℃ unit selects the room's DeviceAir devices; for a null or empty unit the result stays
     * null.
     */
    public static Collection<DeviceCommon<?>> getDevicesInRoomByValueUnit(
            AreaCommon<?> _roomCommon, ValueUnit _valueQuantity) {
        String valueUnit = _valueQuantity.unit();

        Collection<DeviceCommon<?>> result = null;

        if (valueUnit != null && !valueUnit.equals("")) {
            if (valueUnit.equals("℃")) {
                result = getDeviceItemsInRoom(_roomCommon,
                        new Predicate<DeviceCommon<?>>() {

                            @Override
                            public boolean test(DeviceCommon<?> item) {
                                Object deviceItem = ((DeviceCommon<?>) item)
                                        .getDeviceObject();
                                return deviceItem instanceof DeviceAir;
                            }
                        });
            } else if (valueUnit.equals("air_fan")) {

            } else if (valueUnit.equals("air_swing")) {

            }
        }
        return result;
    }

    /**
     * Returns one device serving a room parameter, or null when the parameter type is null or has
     * no lookup.
     */
    public static DeviceCommon<?> getDevicesInRoomByRoomParam(AreaCommon<?> _roomCommon, RoomParam _roomParam) {
        RoomParam.RoomParamType roomParamType = _roomParam.getRoomParamType();
        DeviceCommon<?> result = null;
        if (roomParamType == null) {
            return result;
        }
        switch (roomParamType) {
            // Temperature is served by the room's first DeviceAir; this case has no break and
            // falls into HUMIDITY's break, which leaves the found device in place.
            case TEMPERATURE:
                result = getDeviceItemInRoom(_roomCommon,
                    new Predicate<DeviceCommon<?>>() {
                        @Override
                        public boolean test(DeviceCommon<?> item) {
                            Object deviceItem = ((DeviceCommon<?>) item)
                                    .getDeviceObject();
                            return deviceItem instanceof DeviceAir;
                        }
                    });
            case HUMIDITY:
                break;
            case ILLUMINANCE:
                break;
            case NONE:
                break;
            default:;

        }
        return result;
    }

    /**
     * Lấy thông tin thiết bị.
     *
     * @param device Thông tin thiết bị truyền vào.
     * @return Thông tin thiết bị lấy từ server hoặc gateway.
     */
    public static DeviceItem getDeviceInfoOfDeviceItem(DeviceItem device) {
        try {

            // The room ID is turned into a String by concatenation before the lookup by room and
            // key; any exception, including the one a null device raises, makes the method return
            // null.
            return ApplicationService.homeDataService.getDevice(device.getRoomID() + "", device.getKey());
        } catch (Exception e) {

            return null;
        }

    }

    /**
     * Lấy giá trị lớn nhất hợp lệ.
     *
     * @param deviceItem Thiết bị.
     * @param valueItem  Kiểu giá trị.
     * @param _default   Không được sử dụng.
     * @return Giá trị mới.
     */
    public static int getMaxValue(DeviceItem deviceItem, ValueUnit valueItem, int _default) {
        // A missing device or unit falls back to the upper bound of 100.
        if (deviceItem == null || valueItem == null) {
            return 100;
        }

        String unit = valueItem.unit();

        if (unit != null && !unit.isEmpty()) {
        }
        return 100;
    }

    /**
     * Lấy giá trị nhỏ nhất hợp lệ.
     *
     * @param deviceItem Thiết bị.
     * @param valueItem  Kiểu giá trị.
     * @param _default   Không được sử dụng.
     * @return Giá trị mới.
     */
    public static int getMinValue(DeviceItem deviceItem, ValueUnit valueItem, int _default) {
        // A missing device or unit falls back to the lower bound of 0.
        if (deviceItem == null || valueItem == null) {
            return 0;
        }

        String unit = valueItem.unit();

        if (unit != null && !unit.isEmpty()) {
        }
        return 0;
    }

    /**
     * Kiểm tra có phải là thanh ghi của thiết bị không.
     *
     * @param deviceItem Thiết bị.
     * @param register   Thanh ghi cần kiểm tra.
     * @return Có phải là thanh ghi của thiết bị không.
     */
    public static boolean validRegister(DeviceItem deviceItem, int register) {
        // A register is accepted only when it equals the state register of the device as fetched
        // fresh from the data service; if the fetch fails the answer is false.
        DeviceItem deviceInfo = getDeviceInfoOfDeviceItem(deviceItem);

        if (deviceInfo == null) {
            return false;
        }

        return deviceInfo.getStateRegister() == register;
    }


    /**
     * Trả về thanh ghi set từ ValueUnit
     *
     * @param deviceItem Thiết bị.
     * @param valueItem  Kiểu giá trị.
     * @param _default   Giá trị mặc định nếu không xác định được.
     * @return Giá trị là thanh ghi.
     */
    public static int getSetRegisterWithValueUnit(DeviceItem deviceItem, ValueUnit valueItem, int _default) {
        // _default is returned only for a null device; otherwise the device's control register
        // becomes the fallback passed on.
        int result = _default;

        // Lấy thông tin thiết bị
        if (deviceItem == null) {
            return result;
        }
        return getControlRegisterDeviceWithValueUnit(deviceItem, valueItem, deviceItem.getControlRegister());
    }

    /**
     * Maps a device and value unit to the register used for writing. Air conditioners get the
     * unit-specific register from getRegisterDeviceAir, relays always use their control register,
     * and any other type gets _default. Type strings are compared exactly, so a difference in case
     * or spacing falls through to _default.
     */
    protected static int getControlRegisterDeviceWithValueUnit(DeviceItem deviceItem, ValueUnit valueItem, int _default) {
        int result = _default;

        // Lấy thông tin thiết bị
        if (deviceItem == null) {
            return result;
        }
        if (deviceItem.getType().equals("air conditioner")) {
            result = getRegisterDeviceAir(deviceItem, valueItem, _default);
        } else if (deviceItem.getType().equals("relay")) {
            result = deviceItem.getControlRegister();
            Log.e("DeviceItemHelper"," Điều khiển stateRegister: "+result);
        }
        return result;
    }

    /**
     * Chuyển ValueUnit gồm các thanh ghi điều khiển thành thanh ghi
     *
     * @param deviceItem Thiết bị
     * @param valueItem  Kiểu ValueUnit
     * @param _default   Giá trị mặc định
     * @return Thanh ghi trạng thái.
     */
    public static int getStateRegisterWithValueUnit(DeviceItem deviceItem, ValueUnit valueItem, int _default) {
        // The read-side counterpart of getSetRegisterWithValueUnit: the device's state register is
        // the fallback and the mapping is done by getRegisterDeviceWithValueUnit. For an air
        // conditioner both methods compute the same register, differing only in the fallback used
        // when the unit matches no branch.
        int result = _default;
        // Lấy thông tin thiết bị
        if (deviceItem == null) {
            return result;
        }
        return getRegisterDeviceWithValueUnit(deviceItem, valueItem, deviceItem.getStateRegister());
    }

    /**
     * Reads the current value of the register that matches the command's device and value unit.
     * The device object must be a DeviceItem and must still be found by the data service;
     * otherwise an exception is raised, logged as a warning, and -1 returned. The fetched item
     * only confirms existence: the register is computed from the passed item.
     */
    public static int getStateValueDevice(DeviceCommon<?> deviceCommand, ValueUnit _valueItem) {

        // Giá trị return
        int result = -1;

        // Khởi tạo nội dung debug
        DeviceItem deviceItem = null;

        // Đọc lệnh.
        try {

            {

                if (!(deviceCommand.getDeviceObject() instanceof DeviceItem)) {
                    throw new Exception("Input invalid type:" + deviceCommand.getClass().getName());
                }
                deviceItem = (DeviceItem) deviceCommand.getDeviceObject();
                // Lấy thông tin thiết bị
                DeviceItem newItem = getDeviceInfoOfDeviceItem(deviceItem);

                if (newItem == null) {
                    throw new Exception(String.format("GET CURRENT VALUE DEVICE: NOT EXIT DEVICE=%s", deviceItem));
                }

                //Đọc trạng thái

                int registerState = getStateRegisterWithValueUnit(deviceItem, _valueItem, -1);
                // Each call replaces the shared static SMCService.stateMonitor with a new monitor
                // for this device and register, so any code reading that field afterwards sees
                // this monitor.
                SMCService.stateMonitor = new StateMonitor(deviceItem.getDevice(), registerState);
                Log.e("DeviceItemHelper"," deviceItem: "+deviceItem.getDevice() + " registerState: "+registerState);

                int resultUpdated = -1;
                // The value is fetched only while the sync session is connected; offline the
                // method reports -1 without calling the monitor.
                if (ApplicationService.syncSession.isConnected()) {
                    SMCService.stateMonitor.updated();
                    resultUpdated = SMCService.stateMonitor.getValue();
                    Log.e("DeviceItemHelper","SMCService.stateMonitor.updated() true Value: "+resultUpdated);

                } else {
                    resultUpdated = -1;
                    Log.e("DeviceItemHelper","SMCService.stateMonitor.updated() false Value: "+resultUpdated);
                }

                // Logged in the form device(R[register]=value), for example R[17]=-1 when offline.
                SMCManager.logger.
                        info(String.format("GET CURRENT VALUE DEVICE: %s(R[%s]=%s)",
                                deviceItem, registerState,
                                resultUpdated));

                result = resultUpdated;
            }

        } catch (Exception e) {

            SMCManager.logger.
                    warning(String.format(
                            "Set value for device \"%s\" failed.%s", deviceItem,
                            e.getMessage()));
        }

        return result;
    }


    /**
     * Writes _valueItem's value to a register of the device and reports success. A register of
     * zero or less means derive one through getSetRegisterWithValueUnit, which gives the control
     * register or the air conditioner layout. A positive register is used only if it equals the
     * device's state register according to validRegister.
     */
    public static boolean setValueToDevice(DeviceItem deviceItem, int _register, ValueUnit _valueItem) {
        boolean result = true;

        // Đọc lệnh.
        try {
            // Kiểm tra giá trị.
            if (_valueItem == null) {
                // A null unit is rejected before any register work; the exception goes to the
                // catch below, which logs it and returns false.
                throw new Exception("ValueUnit invalid:" + _valueItem);
            }
            if (_register <= 0) {
                // With a null device this returns the non-positive _register unchanged, and
                // deviceItem.getDevice() below then throws, so the method returns false.
                _register = getSetRegisterWithValueUnit(deviceItem, _valueItem, _register);
            } else {
                // Kiểm tra register có hợp lệ với thiết bị.
                if (!validRegister(deviceItem, _register)) {
                    throw new Exception("Register invalid:" + _register);
                }
            }

            // Gọi API điều khiển hardware
            ApplicationService.deviceService.setDeviceRegister(_register,
                    _valueItem.value(), deviceItem.getDevice());

        } catch (Exception e) {

            SMCManager.logger.
                    warning(String.format(
                            "Set value for device \"%s\" failed.%s", deviceItem,
                            e.getMessage()));
            // Every failure, including a rejected register or an exception from the device
            // service, ends here as false.
            result = false;
        }

        return result;

    }

    /**
     * Unpacks a command into device and value unit; only DeviceItem device objects are handled,
     * others return false at once. -1 is passed as the register, so it is always derived and never
     * validated.
     */
    public static boolean setValueToDevice(DeviceCommand _command) {
        // Đọc lệnh.
        DeviceCommon<?> deviceCommon = _command.getDevice();
        ValueUnit _valueItem = _command.getValueUnit();

        if (!(deviceCommon.getDeviceObject() instanceof DeviceItem)) return false;
        DeviceItem deviceItem = (DeviceItem) deviceCommon.getDeviceObject();
        return setValueToDevice(deviceItem, -1, _valueItem);

    }

    //trả về register theo airConditionerItem và register có điều kiên
    public static int getRegisterDeviceAir(final DeviceItem airConditionerItem, ValueUnit valueUnit, int _default) {
        int result = _default;
        if (airConditionerItem == null) {
            return result;
        }
        // Devices whose name lacks cc6 use six registers per group, numbered from group 1: group 1
        // starts at index 0, group 3 at 12. The unit then adds an offset of 17 for ℃, 21 for
        // air_fan, 19 for air_swing or 16 for no unit, so group 2 with ℃ gives 6 + 17 = 23.
        int index = (airConditionerItem.getGroup() - 1) * 6;
        String setting = "";
        // A null unit is treated like an empty one and selects the base register; a unit whose
        // unit() returns null matches no branch and keeps _default.
        if (valueUnit == null) {
            setting = "";
        } else {
            setting = valueUnit.unit();
        }

        if ("℃".equals(setting)) {

            // Device names containing cc6, in any case, use the fixed registers 86, 87, 88 and 90
            // whatever their group.
            if (airConditionerItem.getDevice().toLowerCase().contains("cc6") == true) {
                result = 86;
            } else {
                result = index + 17;
            }
        } else if ("air_fan".equals(setting)) {

            if (airConditionerItem.getDevice().toLowerCase().contains("cc6") == true) {
                result = 87;
            } else {
                result = index + 21;
            }
        } else if ("air_swing".equals(setting)) {

            if (airConditionerItem.getDevice().toLowerCase().contains("cc6") == true) {
                result = 88;
            } else {
                result = index + 19;
            }
        } else if ("".equals(setting)) {
            if (airConditionerItem.getDevice().toLowerCase().contains("cc6") == true) {
                result = 90;
            } else {
                result = index + 16;
            }
        }
        return result;
    }

    /**
     * Register for reading: air conditioners share getRegisterDeviceAir with the write path,
     * relays use their state register instead of the control register, and other types keep
     * _default.
     */
    protected static int getRegisterDeviceWithValueUnit(DeviceItem deviceItem, ValueUnit valueUnit, int _default) {
        int result = _default;
        if (deviceItem == null) {
            return result;
        }

        if (deviceItem.getType().equals("air conditioner")) {
            result = getRegisterDeviceAir(deviceItem, valueUnit, _default);
        } else if (deviceItem.getType().equals("relay")) {
            result = deviceItem.getStateRegister();
            Log.e("DeviceItemHelper"," Điều khiển stateRegister: "+result);

        }




        return result;
    }

    //trả về register theo TVItem và register có điều kiên
    public static int getRegisterDeviceTV(TVItem tvItem, ValueUnit valueUnit, int _default) {
        int result = _default;
        return result;
    }

    //trả về register theo Triac và register có điều kiên
    public static int getRegisterDeviceTriac(TriacItem triacItem, ValueUnit valueUnit, int _default) {
        int result = _default;
        return result;
    }

    //trả về register theo Relay và register có điều kiên
    public static int getRegisterDeviceRelay(RelayItem relayItem, ValueUnit valueUnit, int _default) {
        int result = _default;

        return result;
    }


}
