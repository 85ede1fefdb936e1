/*
 * Carries the user name and password of an account request. The reply's result code can be read
 * here but not set, and pwd can be set but not read back.
 */
package com.smarthome.udp.model;

/**
 * Account request and the result code every server reply carries (0 is success).
 */
public class BaseModel {
    private String user_name;
    private String pwd;
    private int result;

    public BaseModel() {
    }

    public BaseModel(String user_name, String pwd) {
        this.user_name = user_name;
        this.pwd = pwd;
    }

    public int getResult() {
        return result;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
