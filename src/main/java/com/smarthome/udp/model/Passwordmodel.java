/*
 * Holds one password change: the caller sets the user name, old password and new password, and
 * only the reply's result code can be read back.
 */
package com.smarthome.udp.model;

/**
 * Password change request and its reply.
 */
public class Passwordmodel {
    private String user_name;
    private String old_pwd;
    private String new_pwd;
    private int result;

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setOld_pwd(String old_pwd) {
        this.old_pwd = old_pwd;
    }

    public void setNew_pwd(String new_pwd) {
        this.new_pwd = new_pwd;
    }

    public int getResult() {
        return result;
    }
}
