/*
 * Contract for data exposed both as a byte array and as a char array.
 */
package com.smarthome.deviceudp.task;

public interface ICodeData {

    public byte[] getBytes();
    public char[] getU8s();
}
