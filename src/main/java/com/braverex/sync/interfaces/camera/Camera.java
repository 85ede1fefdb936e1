/*
 * One camera record in the camera service's synced map, carrying its id and recording integers.
 */
package com.braverex.sync.interfaces.camera;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;

public class Camera extends SyncBase {
    public SyncInteger id = new SyncInteger();
    public SyncInteger recording = new SyncInteger();

    public Camera() {
        add(id, "id");
        add(recording, "recording");
    }
}
