package com.smarthome.udp.model;

/**
 * Asks the server to send a verification code to the phone number, which becomes the user name.
 */
public class registermodel {
    private String user_name;

    public registermodel(String phone) {
        user_name = phone;
    }
}
