/*
 * Describes one device step in a scene: the target device by MAC and serial, the operation to
 * apply and a delay. Extending LitePal's DataSupport lets instances be saved and queried as table
 * rows mapped from these fields.
 */
package com.smarthome.udp.model;

import org.litepal.crud.DataSupport;

public class Scenedevice  extends DataSupport {

   private int scenedevice_id;//场景模式和设备信息表索引id
private int id;//  场景设备id(-1,0)
    private String device_mac;//设备mac地址
    private int operation;//设备操作
    private int delay;//延时操作
    private String sn;//设备序列号
    /**
     * device_sn is kept apart from sn; neither setter touches the other, so code reading one will
     * not see a value written to the other.
     */
    private String device_sn;

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public int getScenedevice_id() {
        return scenedevice_id;
    }

    public void setScenedevice_id(int scenedevice_id) {
        this.scenedevice_id = scenedevice_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDevice_mac() {
        return device_mac;
    }

    public void setDevice_mac(String device_mac) {
        this.device_mac = device_mac;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
