/*
 * Keeps the synced area map and device information for the home service, notifies app handlers
 * after each XML load, and builds request elements that it writes to the sync session. After the
 * base load, loadFromXml sends handler messages only for the child elements present in the XML.
 * Capability flags from information are kept in preferences, so each one is announced once. Each
 * request method formats one method element and escapes its string attributes before writing it.
 */
package com.braverex.sync.interfaces.home;

import android.os.Message;
import android.util.Log;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncMap;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.Information;
import com.braverex.util.Xml;

import java.util.ArrayList;
import java.util.Locale;

public class HomeService extends SyncBase {
    public AreaMap areas;
    public Information information;

    /**
     * The registration names must match the child element names that loadFromXml checks for,
     * "areas" and "information".
     */
    public HomeService() {
        super();
        areas = new AreaMap();
        add(areas, "areas");
        information = new Information();
        add(information, "information");
    }

    @Override
    public void loadFromXml(Xml xml) {
        super.loadFromXml(xml);
        // Without the app handler, nothing is notified and no capability flag is stored, even
        // though the base load has already applied the data.
        if (ApplicationService.appHandler == null) {
            return;
        }

        // Areas and information are checked separately, so one load can send both sets of
        // messages.
        if(xml.getChild("areas") != null) {
            ApplicationService.appHandler.sendEmptyMessage(35);
            if (ApplicationService.serviceHandler != null) {
                ApplicationService.serviceHandler.sendEmptyMessage(35);
            }
        }
        if (xml.getChild("information") != null) {
            // All three capabilities follow the same pattern: when information reports support and
            // the stored flag is still false, notify its handler if present and store true, so
            // later loads skip it; a stored flag is not cleared here if support disappears.
            if (information.isSupportAlarm() == true && ApplicationService.preferences.getBoolean("isSupportAlarm", false) == false) {
                if (ApplicationService.resultDataBackHandler != null) {
                    ApplicationService.resultDataBackHandler.sendEmptyMessage(14);
                }
                ApplicationService.editor.putBoolean("isSupportAlarm", true);
                ApplicationService.editor.commit();
            }
            if (information.isSupportTurnOffSiren() == true && ApplicationService.preferences.getBoolean("isSupportTurnOffSiren", false) == false) {
                if (ApplicationService.appHandler != null) {
                    ApplicationService.appHandler.sendEmptyMessage(706);
                }
                ApplicationService.editor.putBoolean("isSupportTurnOffSiren", true);
                ApplicationService.editor.commit();
            }
            if (information.isSupportAutoBlacklist() == true && ApplicationService.preferences.getBoolean("isSupportAutoBlacklist", false) == false) {
                if (ApplicationService.aboutFragmentHandler != null) {
                    ApplicationService.aboutFragmentHandler.sendEmptyMessage(1);
                }
                ApplicationService.editor.putBoolean("isSupportAutoBlacklist", true);
                ApplicationService.editor.commit();
            }
            // Sent after every load that carries information, whether or not any flag changed.
            ApplicationService.appHandler.sendEmptyMessage(69);
        }
    }

    /**
     * Handles an incoming mode report, unlike the request-building overload below. parseInt throws
     * NumberFormatException when function or status is not numeric; an unknown area, or a function
     * index at or past the end of the list, is ignored silently.
     */
    public void saveMode(Xml xml) {
        String areaId = xml.getAttrib("area");
        int functionIndex = Integer.parseInt(xml.getAttrib("function"));
        int status = Integer.parseInt(xml.getAttrib("status"));
        Area area = (Area) areas.getValue(areaId);
        if (area == null) {
            return;
        }
        ArrayList<Function> functions = area.getFunctions();
        if (functions.size() <= functionIndex) {
            return;
        }
        Function function = functions.get(functionIndex);
        // The handler receives the Function itself in obj and the raw status in arg1.
        Message message = new Message();
        message.obj = function;
        message.arg1 = status;
        message.what = 17;
        ApplicationService.appHandler.sendMessage(message);
    }

    /**
     * Linear scan that returns the first area whose id parses to key, or null. Ids that are not
     * integers, including empty ones, are skipped: for ids "3", "x", "7" and key 7, the scan skips
     * "x" and returns the third area.
     */
    public Area getArea(int key) {
        for (int i = 0; i < areas.getCount(); ++i) {
            Area area = (Area) areas.getValueAt(i);
            int currentKey = -1;
            try {
                currentKey = Integer.parseInt(area.getId());
            } catch (NumberFormatException exception) {
                continue;
            }
            if ("".equals(area.getId())) {
                continue;
            }
            if (key == currentKey) {
                return area;
            }
        }
        return null;
    }

    public void activateMode(int areaKey, int modeKey) {
        // Locale.US keeps %d rendered with ASCII digits whatever the device locale.
        String result = String.format(Locale.US, "<method service=\"home\" method=\"ActivateMode\" " +
                "area=\"%d\" mode=\"%d\"/>", areaKey, modeKey);
        ApplicationService.syncSession.writeText(result);
    }

    public void activateFunction(int areaKey, int functionKey, int timeLock,String pass) {
        String result = String.format(Locale.US,
                "<method service=\"home\" method=\"ActivateFunction\"" +
                        " area=\"%d\" function=\"%d\" duration=\"%d\" password=\"%s\"/>", areaKey,
                functionKey, timeLock, escapeAttribute(pass));
        // The password is left out of the log line.
        Log.e("DeviceService", "Function: area=" + areaKey + " function=" + functionKey + " duration=" + timeLock);
        ApplicationService.syncSession.writeText(result);
    }

    /**
     * Sends a SaveMode request; the Xml overload handles an incoming report instead.
     */
    public void saveMode(int areaKey, int functionKey) {
        String result = String.format(Locale.US, "<method service=\"home\" method=\"SaveMode\" " +
                "area=\"%d\" function=\"%d\"/>", areaKey, functionKey);
        ApplicationService.syncSession.writeText(result);
    }

    public void changePassword(String oldPass, String newPass) {
        Log.e("HomeService", " Changepass");
        String result = String.format(Locale.getDefault(),
                "<method service=\"home\" method=\"ChangePass\" oldPass=\"%s\" newPass=\"%s\"" +
                        "/>", escapeAttribute(oldPass), escapeAttribute(newPass));
        ApplicationService.syncSession.writeText(result);
    }

    public void phoneRecharge(String phone) {
        String result = String.format(Locale.getDefault(),
                "<method service=\"sms\" method=\"RechargeAccount\" " +
                        "value=\"*100*%s#\" />", escapeAttribute(phone));
        ApplicationService.syncSession.writeText(result);
    }
    /**
     * Send message to server for change area's configuration.
     * @param areaID area id
     * @param configuration configuration xml content
     */
    public void changeAreaSetting(String areaID, String configuration) {
        // configuration is inserted unescaped as element content, so it must already be
        // well-formed XML; only the area id is escaped.
        String result = String.format(Locale.getDefault(),
                "<method service=\"home\" method=\"AreaSetting\" " +
                        "area=\"%s\" >%s</method>", escapeAttribute(areaID), configuration);
        ApplicationService.syncSession.writeText(result);
    }

    public void changePasswordServer(String newPass) {
        Log.e("HomeService", " changePasswordServer");
        String result = String.format(Locale.getDefault(),
                "<method service=\"home\" method=\"ChangePassServer\" newPass=\"%s\"" +
                        "/>", escapeAttribute(newPass));
        ApplicationService.syncSession.writeText(result);
    }

    public void checkPassword(String pass) {
        String result = String.format(Locale.getDefault(),
                "<method service=\"home\" method=\"CheckPass\" " +
                        "oldPass=\"%s\" />", escapeAttribute(pass));
        ApplicationService.syncSession.writeText(result);
    }

    // Escapes a value placed inside an XML attribute of a request
    private static String escapeAttribute(String value) {
        // A null value stays null, which String.format renders as the text null inside the
        // attribute.
        if (value == null) {
            return null;
        }
        // "&" is replaced first so that the entities produced by the later replacements are not
        // escaped twice: a"b becomes a&quot;b, not a&amp;quot;b.
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * An inner class, so each map belongs to one HomeService instance; its createElement makes
     * Area the element type.
     */
    public class AreaMap extends SyncMap {
        @Override
        public Area createElement() {
            return new Area();
        }
    }
}
