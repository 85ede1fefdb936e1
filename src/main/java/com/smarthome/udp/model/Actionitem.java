/*
 * Holds one action id; Scenemodel uses it as the element type of action_id_list.
 */
package com.smarthome.udp.model;

public class Actionitem {
    int action_id;

    public int getAction_id() {
        return action_id;
    }

    public void setAction_id(int action_id) {
        this.action_id = action_id;
    }
}
