package com.smarthome.service;

/**
 * Registration of the push token with the home server. While isRegister is true, SyncSession sends
 * the token with the next update and clears the flag.
 */
public class RegisterServerNotifyThread {
    public static boolean isRegister = false;
}
