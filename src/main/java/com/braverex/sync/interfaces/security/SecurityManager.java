/*
 * Mirrors the security state sent by the server as a set of named sync values, with zone entries
 * kept in a keyed map, and turns user actions into one-line XML method commands for the security
 * service. The constructor registers every value under its XML key. loadFromXml lets the base
 * class read an update and then posts UI messages depending on which keys the update contained.
 * Each command method returns silently when no sync session exists; otherwise it formats its
 * command and writes it to the shared session. Zone lookups and item lists read the zones map, and
 * the items they return are copies that don't write back.
 */
package com.braverex.sync.interfaces.security;

import com.braverex.sync.base.Sync;
import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;
import com.braverex.sync.base.SyncMap;
import com.braverex.sync.base.SyncString;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

import java.util.ArrayList;
import java.util.Locale;

public class SecurityManager extends SyncBase {
    /**
     * Template for SettingAdvancedSecurity with twelve placeholders, filled in this exact order by
     * configureSettings; each %d needs an integer argument or String.format throws
     * IllegalFormatConversionException.
     */
    public static final String CONFIGURE_SETTINGS = "<method service=\"security\" method=\"SettingAdvancedSecurity\" " +
            "IdleModeEnabled=\"%d\" " +
            "IdleDuration=\"%d\" " +
            "DetectionDuration=\"%d\" " +
            "WarningDuration=\"%d\" " +
            "FreezeDuration=\"%d\" " +
            "ScheduleStartTime=\"%s\" ScheduleStopTime=\"%s\" " +
            "RecordStartTime=\"%s\" RecordStopTime=\"%s\" " +
            "DetectionDurationII=\"%d\" " +
            "ScheduleOutlineStartTime=\"%s\" " +
            "EnableSchedule=\"%d\" />";


    /**
     * Zone entries keyed by name, in a map whose elements are created as SecurityZone; registered
     * under "zones" in the constructor.
     */
    private ZoneMap zones = new ZoneMap();
    /**
     * The values below are filled from the server's XML under the keys given in the constructor;
     * the command methods here never change them, so a getter keeps its old value until an update
     * with that key arrives.
     */
    private SyncInteger autoBlackList;
    private SyncInteger securityEnabled;
    private SyncInteger warningActivated;
    private SyncInteger motionDetected;
    private SyncInteger scheduleEnabled;
    private SyncString scheduleStartTime;
    private SyncString scheduleStopTime;
    private SyncString recordStartTime;
    private SyncString recordStopTime;
    private SyncInteger idleModeEnabled;
    private SyncInteger idleDuration;
    private SyncInteger detectionDuration;
    private SyncInteger warningDuration;
    private SyncInteger freezeDuration;
    private SyncInteger securityLevel;
    private SyncInteger detectionDuration2;
    private SyncInteger warningLevel;
    private SyncString warningStartTime;
    private SyncString warningStopTime;
    private SyncString scheduleOutlineStartTime;
    private SyncInteger sendSmsMonitor;
    private SyncInteger pushNotifyMonitor;

    /**
     * Supplies SecurityZone as the element type for the zones map, which is what lets the lookups
     * below cast its values to SecurityZone.
     */
    public class ZoneMap extends SyncMap {
        @Override
        public Sync createElement() {
            return new SecurityZone();
        }
    }

    /**
     * Each value is registered with the XML key it is read from; the keys SecurityEnabled,
     * WarningLevel, zones and autoBlackList must also match the names loadFromXml checks, or its
     * UI messages stop firing.
     */
    public SecurityManager() {
        super();
        // zones can be added before the other values are created because it is initialised at its
        // declaration; the rest are still null at this point.
        add(zones, "zones");
        autoBlackList = new SyncInteger();
        securityEnabled = new SyncInteger();
        warningActivated = new SyncInteger();
        motionDetected = new SyncInteger();
        scheduleEnabled = new SyncInteger();
        scheduleStartTime = new SyncString();
        scheduleStopTime = new SyncString();
        recordStartTime = new SyncString();
        recordStopTime = new SyncString();
        idleModeEnabled = new SyncInteger();
        idleDuration = new SyncInteger();
        detectionDuration = new SyncInteger();
        warningDuration = new SyncInteger();
        freezeDuration = new SyncInteger();
        securityLevel = new SyncInteger();
        detectionDuration2 = new SyncInteger();
        warningLevel = new SyncInteger();
        warningStartTime = new SyncString();
        warningStopTime = new SyncString();
        scheduleOutlineStartTime = new SyncString();
        sendSmsMonitor = new SyncInteger();
        pushNotifyMonitor = new SyncInteger();
        add(autoBlackList,"autoBlackList");
        add(securityEnabled, "SecurityEnabled");
        add(warningActivated, "WarningActivated");
        add(motionDetected, "MotionDetected");
        add(scheduleEnabled, "ScheduleEnabled");
        add(scheduleStartTime, "ScheduleStartTime");
        add(scheduleStopTime, "ScheduleStopTime");
        add(recordStartTime, "RecordStartTime");
        add(recordStopTime, "RecordStopTime");
        add(idleModeEnabled, "IdleModeEnabled");
        add(idleDuration, "IdleDuration");
        add(detectionDuration, "DetectionDuration");
        add(warningDuration, "WarningDuration");
        add(freezeDuration, "FreezeDuration");
        add(securityLevel, "SecurityLevel");
        // The Java name detectionDuration2 is stored under the XML key DetectionDurationII.
        add(detectionDuration2, "DetectionDurationII");
        add(warningLevel, "WarningLevel");
        add(warningStartTime, "WarningStartTime");
        add(warningStopTime, "WarningStopTime");
        add(scheduleOutlineStartTime, "ScheduleOutlineStartTime");
        add(sendSmsMonitor, "SendSMSMonitor");
        add(pushNotifyMonitor, "PushNotifyMonitor");
    }

    /**
     * Direct lookup by map key; the cast relies on entries being SecurityZone, as ZoneMap creates
     * them.
     */
    public SecurityZone GetZoneByName(String Name) {
        return (SecurityZone) zones.getValue(Name);
    }

    /**
     * Linear scan comparing zoneID text with the decimal form of ID, so 7 matches "7" but not
     * "07"; returns the first match, or null if none.
     */
    public SecurityZone GetZoneByID(int ID) {
        for (int i = 0; i < zones.getCount(); i++) {
            SecurityZone zone = (SecurityZone) zones.getValueAt(i);
            if (zone.ID.getValue().equals(String.valueOf(ID)))
                return zone;
        }
        return null;
    }

    /**
     * Builds a fresh list of SecurityZoneItem snapshots in map order on each call; setting fields
     * on the items doesn't change the zones.
     */
    public ArrayList<SecurityZoneItem> getSecurityZones() {
        ArrayList<SecurityZoneItem> securityZones = new ArrayList<>();
        for (int i = 0; i < zones.getCount(); i++) {
            SecurityZone securityZone = (SecurityZone) zones.getValueAt(i);
            SecurityZoneItem securityZoneItem = new SecurityZoneItem(securityZone);
            securityZones.add(securityZoneItem);
        }
        return securityZones;
    }

    /**
     * Same snapshots, kept only where the zone's security value is exactly 1, as SecurityZoneItem
     * decides.
     */
    public ArrayList<SecurityZoneItem> getIsSecurityZones() {
        ArrayList<SecurityZoneItem> securityZones = new ArrayList<>();
        for (int i = 0; i < zones.getCount(); i++) {
            SecurityZone securityZone = (SecurityZone) zones.getValueAt(i);
            SecurityZoneItem securityZoneItem = new SecurityZoneItem(securityZone);
            if (securityZoneItem.isSecurity()) {
                securityZones.add(securityZoneItem);
            }
        }
        return securityZones;
    }

    public ZoneMap getZones() {
        return zones;
    }

    /**
     * Parameters arrive in a different order from the template, so the format arguments below are
     * rearranged to match it: detectionDuration goes third, ahead of warningDuration and
     * freezeDuration, and enableSchedule goes last.
     */
    public void configureSettings(int idleModeEnabled, int idleDuration,
                                  int warningDuration, int freezeDuration, int detectionDuration,
                                  int detectionDuration2, int enableSchedule,
                                  String scheduleStartTime, String scheduleStopTime,
                                  String scheduleOutlineStartTime) {
        if (ApplicationService.syncSession == null)
            return;
        // Record start and stop times are always sent as "00:00"
        String command = String.format(Locale.US, CONFIGURE_SETTINGS, idleModeEnabled,
                idleDuration, detectionDuration, warningDuration, freezeDuration,
                scheduleStartTime, scheduleStopTime, "00:00", "00:00", detectionDuration2,
                scheduleOutlineStartTime, enableSchedule);
        // The whole command is written as one text; this method doesn't read or wait for a reply.
        ApplicationService.syncSession.writeText(command);
    }

    public void enableSecurity(int enable) {
        if (ApplicationService.syncSession == null)
            return;
        // Locale.US keeps %d output as ASCII digits even when the default locale uses other
        // numerals; the other %d commands here do the same.
        String command = String.format(Locale.US,
                "<method service=\"security\" method=\"EnableSecurity\" value=\"%d\" />", enable);
        ApplicationService.syncSession.writeText(command);
    }

    /**
     * name is placed into the zoneID attribute as given, without escaping.
     */
    public void enableZoneSecurity(String name, int value) {
        if (ApplicationService.syncSession == null)
            return;
        String command = String.format(Locale.US,
                "<method service=\"security\" method=\"EnableZone\" zoneID=\"%s\" value=\"%d\" />", name, value);
        ApplicationService.syncSession.writeText(command);
    }

    public void enableSchedule(int enable) {
        if (ApplicationService.syncSession == null)
            return;
        String command = String.format(Locale.US,
                "<method service=\"security\" method=\"EnableSchedule\" value=\"%d\" />", enable);
        ApplicationService.syncSession.writeText(command);
    }

    public void enableSMSMonitor(int enable) {
        if (ApplicationService.syncSession == null)
            return;
        String command = String.format(Locale.US,
                "<method service=\"security\" method=\"EnableSendSMSMonitor\" value=\"%d\" />", enable);
        ApplicationService.syncSession.writeText(command);
    }

    public void enablePushNotifyMonitor(int enable) {
        if (ApplicationService.syncSession == null)
            return;
        String command = String.format(Locale.US,
                "<method service=\"security\" method=\"EnablePushNotifyMonitor\" value=\"%d\" />", enable);
        ApplicationService.syncSession.writeText(command);
    }

    /**
     * As in enableZoneSecurity, the string goes into zoneID as given.
     */
    public void enableZoneMonitor(String name, int enable) {
        if (ApplicationService.syncSession == null)
            return;
        String command = String.format(Locale.US,
                "<method service=\"security\" method=\"EnableZoneMonitor\" zoneID=\"%s\" value=\"%d\" />", name, enable);
        ApplicationService.syncSession.writeText(command);
    }

    public void disableTemporary() {
        if (ApplicationService.syncSession == null) {
            return;
        }
        // Fixed commands with no arguments, so no formatting is needed.
        String command = "<method service=\"security\" method=\"DisableSecurityTemporary\" />";
        ApplicationService.syncSession.writeText(command);
    }

    public void turnOffWarning() {
        if (ApplicationService.syncSession == null) {
            return;
        }
        String command = "<method service=\"security\" method=\"TurnOffWarning\" />";
        ApplicationService.syncSession.writeText(command);
    }

    public void turnOffSecurity(String password) {
        if (ApplicationService.syncSession == null) {
            return;
        }
        // Only %s is used, so no locale is passed; the password goes through escapeXml so a quote
        // or angle bracket in it stays inside the attribute value.
        String command = String.format("<method service=\"security\" method=\"TurnOffSecurity\" password=\"%s\" />", escapeXml(password));
        ApplicationService.syncSession.writeText(command);
    }

    // Escapes characters that would break out of an XML attribute value
    private static String escapeXml(String value) {
        // A null password yields null, which String.format then writes as the text null.
        if (value == null)
            return null;
        // The ampersand must be replaced first, otherwise the ampersand of entities added later
        // would be escaped again, turning a quote into &amp;quot;. Apostrophes are left as they
        // are because every attribute here is double-quoted.
        return value.replace("&", "&amp;")
                .replace("\"", "&quot;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    /**
     * level is not range-checked here; any int is sent.
     */
    public void enableSecurityLevel(int level) {
        if (ApplicationService.syncSession == null) {
            return;
        }
        String command = String.format(Locale.US,
                "<method service=\"security\" method=\"ActivateSecurityLevel\" level=\"%d\" />", level);
        ApplicationService.syncSession.writeText(command);
    }

    @Override
    public void loadFromXml(Xml xml) {
        // Messages are posted only after the base class has read the update, so values read in
        // response already include it.
        super.loadFromXml(xml);
        // Without appHandler no message is posted, including the about message, even when
        // aboutFragmentHandler exists.
        if (ApplicationService.appHandler != null) {
            if (xml.getChild("SecurityEnabled") != null)
                ApplicationService.appHandler.sendEmptyMessage(41);
            // An update carrying both WarningLevel and zones still posts message 45 only once.
            if (xml.getChild("WarningLevel") != null || xml.getChild("zones") != null) {
                ApplicationService.appHandler.sendEmptyMessage(45);
            }
            // autoBlackList updates go to the separate aboutFragmentHandler as message 2, which is
            // checked for null on its own.
            if (xml.getChild("autoBlackList") != null && ApplicationService.aboutFragmentHandler != null) {
                ApplicationService.aboutFragmentHandler.sendEmptyMessage(2);
            }
        }
    }

    public int getAutoBlackList() {
        return autoBlackList.getValue();
    }

    public int getSecurityEnabled() {
        return securityEnabled.getValue();
    }

    public int getWarningActivated() {
        return warningActivated.getValue();
    }

    public int getMotionDetected() {
        return motionDetected.getValue();
    }

    public int getScheduleEnabled() {
        return scheduleEnabled.getValue();
    }

    public String getScheduleStartTime() {
        return scheduleStartTime.getValue();
    }

    public String getScheduleStopTime() {
        return scheduleStopTime.getValue();
    }

    public String getRecordStartTime() {
        return recordStartTime.getValue();
    }

    public String getRecordStopTime() {
        return recordStopTime.getValue();
    }

    public int getIdleModeEnabled() {
        return idleModeEnabled.getValue();
    }

    public int getIdleDuration() {
        return idleDuration.getValue();
    }

    public int getDetectionDuration() {
        return detectionDuration.getValue();
    }

    public int getDetectionDuration2() {
        return detectionDuration2.getValue();
    }

    public int getWarningDuration() {
        return warningDuration.getValue();
    }

    public int getFreezeDuration() {
        return freezeDuration.getValue();
    }

    public int getSecurityLevel() {
        return securityLevel.getValue();
    }

    public int getWarningLevel() {
        return warningLevel.getValue();
    }

    public String getWarningStartTime() {
        return warningStartTime.getValue();
    }

    public String getWarningStopTime() {
        return warningStopTime.getValue();
    }

    public String getScheduleOutlineStartTime() {
        return scheduleOutlineStartTime.getValue();
    }

    public int getSendSmsMonitor() {
        return sendSmsMonitor.getValue();
    }

    public int getPushNotifyMonitor() {
        return pushNotifyMonitor.getValue();
    }
}
