/*
 * Mirrors the door station's isRinging value from sync XML, and sends open-door and lock-bell
 * commands over the shared sync session.
 */
package com.braverex.sync.interfaces.acs;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

public class AcsManager extends SyncBase {
    public SyncInteger isRinging;

    public AcsManager() {
        add(isRinging = new SyncInteger(), "isRinging");
    }

    public void openDoor() {
        ApplicationService.syncSession.writeText("<method service=\"acsservice\" method=\"OpenDoor\"/>");
    }

    public void lockBell() {
        ApplicationService.syncSession.writeText("<method service=\"acsservice\" method=\"LockBell\"/>");
    }

    @Override
    public void loadFromXml(Xml xml) {
        super.loadFromXml(xml);
        // Message 37 goes to the app handler only for updates that carry an isRinging element. It
        // is skipped while no handler exists.
        if (ApplicationService.appHandler != null && xml.getChild("isRinging") != null) {
            ApplicationService.appHandler.sendEmptyMessage(37);
        }
    }
}
