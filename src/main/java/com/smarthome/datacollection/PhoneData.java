/*
 * Holds one phone's report for a construction on a given date: the phone's OS, name and IMEI, the
 * app id and version, and three lists of collected records. Both constructors start each list
 * empty, so the getters never return null unless a setter later stores null. The list getters
 * return the stored lists themselves, so callers can fill a report by adding to them.
 */
package com.smarthome.datacollection;

import java.util.ArrayList;
import java.util.List;

public class PhoneData {
    /**
     * Exposed through getId and setId, not through a method named after the field.
     */
    private int construction_id;
    private String construction;
    private String date;
    /**
     * OS stored as an int code, next to a separate free-text version string.
     */
    private int phone_os;
    private String phone_os_version;
    private String phone_name;
    private String phone_imei;
    private int app_id;
    private String app_version;
    /**
     * The three record lists, created empty in each constructor and replaceable through their
     * setters.
     */
    private List<AccessScreen> access_screen;
    private List<ActiveScenario> active_scenario;
    private List<ControlDevice> control_device;

    public PhoneData(int construction_id, String construction, String date, int phone_os, String phone_os_version, String phone_name, String phone_imei, int app_id, String app_version) {
        this.construction_id = construction_id;
        this.construction = construction;
        this.date = date;
        this.phone_os = phone_os;
        this.phone_os_version = phone_os_version;
        this.phone_name = phone_name;
        this.phone_imei = phone_imei;
        this.app_id = app_id;
        this.app_version = app_version;
        access_screen = new ArrayList<>();
        active_scenario = new ArrayList<>();
        control_device = new ArrayList<>();
    }

    /**
     * This form leaves construction_id at 0 until setId is called.
     */
    public PhoneData(String construction, String date, int phone_os, String phone_os_version, String phone_name, String phone_imei, int app_id, String app_version) {
        this.construction = construction;
        this.date = date;
        this.phone_os = phone_os;
        this.phone_os_version = phone_os_version;
        this.phone_name = phone_name;
        this.phone_imei = phone_imei;
        this.app_id = app_id;
        this.app_version = app_version;
        access_screen = new ArrayList<>();
        active_scenario = new ArrayList<>();
        control_device = new ArrayList<>();
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this object.
     */
    public List<AccessScreen> getAccess_screen() {
        return access_screen;
    }

    public List<ActiveScenario> getActive_scenario() {
        return active_scenario;
    }

    public List<ControlDevice> getControl_device() {
        return control_device;
    }

    /**
     * Despite the generic name, this returns construction_id.
     */
    public int getId() {
        return construction_id;
    }

    public void setId(int construction_id) {
        this.construction_id = construction_id;
    }

    public String getConstruction() {
        return construction;
    }

    public void setConstruction(String construction) {
        this.construction = construction;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getPhoneOs() {
        return phone_os;
    }

    public void setPhoneOs(int phone_os) {
        this.phone_os = phone_os;
    }

    public String getPhoneOsVersion() {
        return phone_os_version;
    }

    public void setPhoneOsVersion(String phone_os_version) {
        this.phone_os_version = phone_os_version;
    }

    public String getPhoneName() {
        return phone_name;
    }

    public void setPhoneName(String phone_name) {
        this.phone_name = phone_name;
    }

    public String getPhoneImei() {
        return phone_imei;
    }

    public void setPhoneImei(String phone_imei) {
        this.phone_imei = phone_imei;
    }

    public int getAppId() {
        return app_id;
    }

    public void setAppId(int app_id) {
        this.app_id = app_id;
    }

    public String getAppVersion() {
        return app_version;
    }

    public void setAppVersion(String app_version) {
        this.app_version = app_version;
    }

    /**
     * Replaces the list reference outright; passing null makes getAccess_screen return null
     * afterwards.
     */
    public void setAccessScreens(List<AccessScreen> access_screen) {
        this.access_screen = access_screen;
    }

    /**
     * Stores the caller's list as is, so later changes the caller makes to it show up here.
     */
    public void setActiveScenarios(List<ActiveScenario> active_scenario) {
        this.active_scenario = active_scenario;
    }

    /**
     * Replaces the control-device list; the previous list is no longer referenced by this object.
     */
    public void setControlDevices(List<ControlDevice> control_device) {
        this.control_device = control_device;
    }
}
