/*
 * Syncs the camera map, whose elements CameraMap creates as Camera objects, and reacts to the
 * source and method attributes of incoming XML. A camera/loadVideo message raises a one-shot flag
 * that isLoadVideo consumes, while photo/loadPhoto starts the photo service's data thread. record
 * and stopRecord send commands with a camera id.
 */
package com.braverex.sync.interfaces.camera;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncMap;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

import java.util.Locale;

public class CameraService extends SyncBase {
    /**
     * Starts true, so the first isLoadVideo call reports a load even before any loadVideo message
     * arrives.
     */
    private boolean isUpdate = true;

    public CameraMap cameras;

    public CameraService() {
        add(cameras = new CameraMap(), "cameras");
    }

    public class CameraMap extends SyncMap {
        @Override
        public Camera createElement() {
            return new Camera();
        }
    }

    @Override
    public void loadFromXml(Xml xml) {
        super.loadFromXml(xml);
        String src = xml.getAttrib("source");
        String met = xml.getAttrib("method");
        if (src != null && src.equalsIgnoreCase("camera") && met != null && met.equalsIgnoreCase("loadVideo")) {
            isUpdate = true;
        } else if (src != null && src.equalsIgnoreCase("photo") && met != null && met.equalsIgnoreCase("loadPhoto")) {
            ApplicationService.photoService.startGetDataThread();
        }
    }

    public void record(int id) {
        String value = String.format(Locale.US, "<method service=\"camera\" method=\"Record\" value=\"%d\" />", id);
        ApplicationService.syncSession.writeText(value);
    }

    public void stopRecord(int id) {
        String value = String.format(Locale.US, "<method service=\"camera\" method=\"Stop Record\" value=\"%d\" />", id);
        ApplicationService.syncSession.writeText(value);
    }

    /**
     * Reads and clears the flag: two calls after one loadVideo message return true, then false.
     */
    public boolean isLoadVideo() {
        boolean isUpdate = this.isUpdate;
        this.isUpdate = false;
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        this.isUpdate = update;
    }
}
