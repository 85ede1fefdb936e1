/*
 * Carries a user name, password and int auth code set at construction and changeable by setters,
 * plus a result code that reads 0 until set.
 */
package com.smarthome.udp.model;

public class Userregistermodel {
    private String user_name;
    private String pwd;
    private int auth_code;
    private int result;

    /**
     * The only constructor takes all three values, so no empty instance can be made; result is
     * left at 0.
     */
    public  Userregistermodel(String username,String pwd,int auth_code){


        user_name=username;
        this.pwd=pwd;
        this.auth_code =auth_code;

    }

    public String getUsername() {
        return user_name;
    }

    public String getpwd() {
        return pwd;
    }

    public int getAuth_code() {
        return auth_code;
    }

    public void setUsername(String username) {
        this.user_name = username;
    }

    public void setpwd(String password) {
        this.pwd = password;
    }

    public void setAuth_code(int auth_code) {
        this.auth_code = auth_code;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
