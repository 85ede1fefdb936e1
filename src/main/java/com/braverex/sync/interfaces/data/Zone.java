/*
 * A named area; RoomItem implements it and exposes its room name through getName.
 */
package com.braverex.sync.interfaces.data;

public interface Zone {
    String getName();
}
