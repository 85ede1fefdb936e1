/*
 * Wraps a list of scenes, storing and returning the caller's own list, not a copy; null until set.
 */
package com.smarthome.udp.model;

import java.util.List;

public class Scenelistmodel extends BaseModel{

    private List<Scenemodel> scene_mode_list;

    public List<Scenemodel> getScene_mode_list() {
        return scene_mode_list;
    }

    public void setScene_mode_list(List<Scenemodel> scene_mode_list) {
        this.scene_mode_list = scene_mode_list;
    }
}
