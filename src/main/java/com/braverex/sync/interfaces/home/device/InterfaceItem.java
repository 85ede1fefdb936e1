/*
 * Shared contract for device and group entries: each reports a room name and refreshes its UI.
 */
package com.braverex.sync.interfaces.home.device;

public interface InterfaceItem {
    String getRoomName();
    void updateUI();
}
