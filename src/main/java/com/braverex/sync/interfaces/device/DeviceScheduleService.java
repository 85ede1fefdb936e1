/*
 * Keeps each device's DeviceSchedule in a map keyed by device name, and sends schedule changes to
 * the sync session as method elements. addSchedule, removeSchedule and editSchedule only write a
 * command. Local state changes through processRemoveSchedule or through a reload in loadFromXml.
 * Both of those paths then send message 27 to the app handler when one is set.
 */
package com.braverex.sync.interfaces.device;

import android.util.Log;

import com.braverex.sync.base.Sync;
import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncMap;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

import java.util.Locale;

public class DeviceScheduleService extends SyncBase {


    public SyncMap scheduleMap;

    public DeviceScheduleService() {

        add(scheduleMap = new SyncMap() {
            @Override
            public Sync createElement() {
                return new DeviceSchedule();
            }
        }, "schedules");
    }

    public void processRemoveSchedule(Xml data) {
        String method = data.getAttrib("method");
        if (!"Remove".equalsIgnoreCase(method)) {
            return;
        }
        String deviceName = data.getAttrib("device");
        // Integer.parseInt throws NumberFormatException if the index attribute is not a number. An
        // unknown device is skipped, but the handler is still notified.
        int index = Integer.parseInt(data.getAttrib("index"));
        DeviceSchedule sc = (DeviceSchedule) scheduleMap.getValue(deviceName);
        if (sc != null) {
            sc.removeScheduleAt(index);
        }
        if (ApplicationService.appHandler != null) {
            ApplicationService.appHandler.sendEmptyMessage(27);
        }
    }

    @Override
    public void loadFromXml(Xml data) {
        super.loadFromXml(data);
        // Sends the message only when the incoming data has a schedules child.
        Xml xml = data.getChild("schedules");
        if (xml != null) {
            if (ApplicationService.appHandler != null) {
                ApplicationService.appHandler.sendEmptyMessage(27);
            }

        }


    }

    public void addSchedule(String name, String data) {
        // data is placed unchanged as the element's content, so it must already be well-formed
        // XML.
        String cmd = String.format(Locale.US,
                 "<method service=\"schedule\" method=\"Add\" device=\"%s\">%s</method>", name, data);
        Log.e("DeviceScheduleService", "" + cmd);
        ApplicationService.syncSession.writeText(cmd);

    }

    public void removeSchedule(String name, int index) {
        String cmd = String.format(Locale.US, "<method service=\"schedule\" method=\"Remove\" device=\"%s\" index=\"%d\" />", name, index);
        ApplicationService.syncSession.writeText(cmd);
    }

    public void editSchedule(String name, int index, String data) {
        String cmd = String.format(Locale.US, "<method service=\"schedule\" method=\"Edit\" device=\"%s\" index=\"%d\">%s</method>", name,index, data);
        ApplicationService.syncSession.writeText(cmd);
    }
}
