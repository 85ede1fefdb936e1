/*
 * Contract for two getters that each return an array of byte arrays.
 */
package com.smarthome.deviceudp.task;

public interface IEsptouchGenerator {
    byte[][] getGCBytes2();
    byte[][] getDCBytes2();
}
