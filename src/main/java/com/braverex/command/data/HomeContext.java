/*
 * Process-wide holder of home control settings: the current room, the step sizes for raising and
 * lowering a value, and the allowed value range. One lazily created instance is shared through
 * getInstance, so every setter changes the state seen by all readers. Defaults are steps of +1 and
 * -1 within 0 to 100.
 */
package com.braverex.command.data;

import com.braverex.command.SMCService;
import com.braverex.command.home.AreaCommon;
import com.braverex.sync.interfaces.data.RoomItem;

public class HomeContext extends Context {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile HomeContext homeContext;
    private int incrementStep = 1;
    private int decrementStep = -1;
    private int minValueControl = 0;
    private int maxValueControl = 100;
    private AreaCommon<?> currentRoomItem;

    public static HomeContext getInstance() {
        // The outer check skips locking once the instance exists; the inner one, inside the lock,
        // stops two racing threads from each constructing one.
        if (homeContext == null) {
            synchronized (HomeContext.class) {
                if (homeContext == null) {
                    homeContext = new HomeContext();
                }
            }
        }
        return homeContext;
    }

    public void setCurrentRoom(RoomItem currentRoomItem) {
        // The room is converted through the service's factory when set, so currentRoomItem returns
        // the converted area, not the RoomItem passed in.
        this.currentRoomItem = SMCService.homeDataFactory.areaFrom(currentRoomItem);
    }

    public AreaCommon<?> currentRoomItem() {
        return currentRoomItem;
    }

    public void setIncrementStep(int incrementStep) {
        this.incrementStep = incrementStep;
    }

    public void setDecrementStep(int decrementStep) {
        this.decrementStep = decrementStep;
    }

    /**
     * Setters accept any int; nothing keeps the minimum below the maximum or the steps non-zero.
     */
    public void setMinValueControl(int minValueControl) {
        this.minValueControl = minValueControl;
    }

    public void setMaxValueControl(int maxValueControl) {
        this.maxValueControl = maxValueControl;
    }

    public int minValueControl() {
        return minValueControl;
    }

    public int maxValueControl() {
        return maxValueControl;
    }

    public int incrementStep() {
        return incrementStep;
    }

    public int decrementStep() {
        return decrementStep;
    }

    private HomeContext() {
        // Rejects a second construction, such as one made through reflection, once the singleton
        // exists.
        if (homeContext != null) {
            throw new RuntimeException("Using getInstance of get instance of class");
        }
        currentRoomItem = null;
    }
}
