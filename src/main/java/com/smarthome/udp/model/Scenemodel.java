/*
 * Describes one scene: its ids, names, use and auto flags, owner, list position and a result code,
 * plus two pairs of lists. action_id_list and timer_id_list carry bare ids, while action_list and
 * timer_list carry full Scenedevice and SceneTime objects; nothing here keeps the pairs in step.
 * Extending LitePal's DataSupport lets instances be persisted as rows.
 */
package com.smarthome.udp.model;

import java.util.List;

import org.litepal.crud.DataSupport;

public class Scenemodel extends DataSupport {

    /**
     * position, result and the two id lists are public, so code can change them without going
     * through the setters.
     */
    public int position;
    private int scene_mode_id;
private int id;
    public  int result;
    /**
     * scene_name and scene_mode_name are independent fields; each getter returns only its own
     * value, with no fallback to the other.
     */
    private String scene_name;
    private int is_use;
    private int is_auto;
    private String user_name;
    private String scene_mode_name;
    public List<Actionitem> action_id_list;
    public List<Timeitem> timer_id_list;

    public String getScene_mode_name() {
        return scene_mode_name;
    }

    public void setScene_mode_name(String scene_mode_name) {
        this.scene_mode_name = scene_mode_name;
    }

    public int getIs_auto() {
        return is_auto;
    }

    public void setIs_auto(int is_auto) {
        this.is_auto = is_auto;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getId() {
        return id;
    }

    public List<Actionitem> getAction_id_list() {
        return action_id_list;
    }

    public void setAction_id_list(List<Actionitem> action_id_list) {
        this.action_id_list = action_id_list;
    }

    public List<Timeitem> getTimer_id_list() {
        return timer_id_list;
    }

    public void setTimer_id_list(List<Timeitem> timer_id_list) {
        this.timer_id_list = timer_id_list;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getScene_mode_id() {
        return scene_mode_id;
    }

    public void setScene_mode_id(int scene_mode_id) {
        this.scene_mode_id = scene_mode_id;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getScene_name() {
        return scene_name;
    }

    public void setScene_name(String scene_name) {
        this.scene_name = scene_name;
    }

    public int getIs_use() {
        return is_use;
    }

    public void setIs_use(int is_use) {
        this.is_use = is_use;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }


    /**
     * Each list getter returns the stored list itself and each setter keeps the caller's list, so
     * changes on either side are shared; all lists are null until set.
     */
    private List<SceneTime> timer_list;
    private List<Scenedevice> action_list;

    public List<SceneTime> getTimer_list() {
        return timer_list;
    }

    public void setTimer_list(List<SceneTime> timer_list) {
        this.timer_list = timer_list;
    }

    public List<Scenedevice> getAction_list() {
        return action_list;
    }

    public void setAction_list(List<Scenedevice> action_list) {
        this.action_list = action_list;
    }
}
