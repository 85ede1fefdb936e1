/*
 * Loads door-station camera entries from camera/camera.xml and, when polled, asks the app handler
 * to show them once any entry signals. The flag survives calls made while the camera activity is
 * already showing, so message 307 is sent on a later poll after the activity closes.
 */
package com.braverex.sync.interfaces.acs.camera;

import com.braverex.acs.camera.AcsCameraActivity;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.braverex.util.Xml;

import java.util.ArrayList;

public class AcsCameraManager {
    private ArrayList<AcsCameraItem> acsCameraItems;
    private boolean isUpdate;

    public AcsCameraManager() {
        acsCameraItems = new ArrayList<>();
        create();
        isUpdate = false;
    }

    public void checkSignalCamera() {
        for (AcsCameraItem item : acsCameraItems) {
            // enableUpdate comes first in the condition, so every item is polled and refreshes its
            // own flag even after one has already signalled.
            if (item.enableUpdate() && !isUpdate) {
                isUpdate = true;
            }
        }
        if (isUpdate) {
            if (!AcsCameraActivity.isShowAcsCamera) {
                ApplicationService.appHandler.sendEmptyMessage(307);
                isUpdate = false;
            }
        }
    }

    public ArrayList<AcsCameraItem> getAcsCameraItems() {
        return acsCameraItems;
    }

    public boolean checkAcsCameraExist() {
        return acsCameraItems.size() > 0;
    }

    private void create() {
        Xml root = FileManager.loadXml(ApplicationService.homeFolder + "camera/camera.xml");
        if (root == null) {
            return;
        }
        // Reading stops at the first entry without a source or camera
        Xml child = root.getChild("acs");
        while (child != null) {
            // Entries read before the stop are kept.
            if (child.getChild("source") == null || child.getChild("camera") == null) return;
            AcsCameraItem cameraItem = new AcsCameraItem(child);
            acsCameraItems.add(cameraItem);
            child = child.getNext("acs");
        }
    }
}
