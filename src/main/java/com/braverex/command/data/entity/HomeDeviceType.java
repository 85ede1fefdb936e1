/*
 * Resolves a device-type name to one of a registry of DeviceType objects. Each DeviceType subclass
 * pairs a fixed lookup name with an alias array from HomeModelData, and the class keeps one shared
 * instance of each as a public constant. The static init call fills the shared registry, and the
 * constructor then scans it for a name match, so init must run before any lookup can succeed.
 */
package com.braverex.command.data.entity;

import com.braverex.command.data.HomeModelData;

import java.util.ArrayList;
import java.util.List;

public class HomeDeviceType {
    /**
     * Shared registry read by every lookup. It starts empty, so the constructor finds nothing
     * until init has been called.
     */
    private static List<DeviceType> types = new ArrayList<>();
    public static final AIRDeviceType DEVICE_TYPE_AIR = new AIRDeviceType();
    public static final KTSDeviceType DEVICE_TYPE_KTS = new KTSDeviceType();
    public static final TVDeviceType DEVICE_TYPE_TV = new TVDeviceType();
    public static final CurtainDeviceType DEVICE_TYPE_CURTAIN = new CurtainDeviceType();
    public static final TriacDeviceType DEVICE_TYPE_TRIAC = new TriacDeviceType();
    public static final RelayDeviceType DEVICE_TYPE_RELAY = new RelayDeviceType();
    public static final MediaDeviceType DEVICE_TYPE_MEDIA = new MediaDeviceType();

    private DeviceType deviceType;

    /**
     * Replaces the registry contents with the given types, in argument order. A second call
     * discards the first set rather than adding to it.
     */
    public static void init(DeviceType... types) {
        if (HomeDeviceType.types == null) {
            HomeDeviceType.types = new ArrayList<>();
        }

        HomeDeviceType.types.clear();
        for (DeviceType type : types) {
            HomeDeviceType.types.add(type);
        }
    }

    /**
     * Scans the registry in order and keeps the first type whose name equals typeName exactly,
     * case included; aliases are not consulted. For example, after init(DEVICE_TYPE_TV), new
     * HomeDeviceType("tv") holds the TV instance, while "TV" or "television" leave deviceType
     * null.
     */
    public HomeDeviceType(String typeName) {
        if (typeName == null) {
            throw new RuntimeException("Type Name not null");
        }

        deviceType = null;
        for (DeviceType type : HomeDeviceType.types) {
            if (type.name.equals(typeName)) {
                deviceType = type;
                break;
            }
        }
    }

    public DeviceType deviceType() {
        return deviceType;
    }

    @Override
    public String toString() {
        // deviceType stays null when no registered type matches the name
        return getClass().getSimpleName() + " [deviceType="
                + (deviceType == null ? null : deviceType.getClass().getSimpleName()) + "]";
    }

    public static class DeviceType {
        private String name;
        private String[] alias;

        public DeviceType(String name, String[] alias) {
            this.name = name;
            this.alias = alias;
        }

        public String name() {
            return name;
        }

        public String[] alias() {
            return alias;
        }
    }

    // region Device Types
    public static class AIRDeviceType extends DeviceType {
        public AIRDeviceType() {
            super("air conditioner", HomeModelData.AIR_DEVICE_TYPE);
        }
    }

    public static class KTSDeviceType extends DeviceType {
        public KTSDeviceType() {
            super("kts", HomeModelData.KTS_DEVICE_TYPE);
        }
    }

    public static class TVDeviceType extends DeviceType {
        public TVDeviceType() {
            super("tv", HomeModelData.TV_DEVICE_TYPE);
        }
    }

    public static class CurtainDeviceType extends DeviceType {
        public CurtainDeviceType() {
            super("curtain", HomeModelData.CURTAIN_DEVICE_TYPE);
        }
    }

    public static class TriacDeviceType extends DeviceType {
        public TriacDeviceType() {
            super("triac", HomeModelData.TRIAC_DEVICE_TYPE);
        }
    }

    public static class RelayDeviceType extends DeviceType {
        public RelayDeviceType() {
            super("relay", HomeModelData.RELAY_DEVICE_TYPE);
        }
    }

    public static class MediaDeviceType extends DeviceType {
        public MediaDeviceType() {
            super("media", HomeModelData.MEDIA_DEVICE_TYPE);
        }
    }
    // endregion Device Types
}
