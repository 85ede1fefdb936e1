/*
 * Holds one timer id; Scenemodel uses it as the element type of timer_id_list.
 */
package com.smarthome.udp.model;

public class Timeitem {
    private int timer_id;

    public int getTimer_id() {
        return timer_id;
    }

    public void setTimer_id(int timer_id) {
        this.timer_id = timer_id;
    }
}
