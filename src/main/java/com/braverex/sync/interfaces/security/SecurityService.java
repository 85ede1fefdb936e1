/*
 * Reads the security layout file from the home folder once, at construction, and splits it into
 * floor groups and outside view groups; it also sends two security commands to the sync session.
 * Floors come from floor elements and outsides from view elements, each built as a ZoneGroup.
 */
package com.braverex.sync.interfaces.security;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.braverex.util.Xml;

import java.util.ArrayList;
import java.util.Locale;

public class SecurityService {
    private ArrayList<ZoneGroup> floors;
    private ArrayList<ZoneGroup> outsides;
    public SecurityService() {
        floors = new ArrayList<>();
        outsides = new ArrayList<>();
        create();
    }

    public ArrayList<ZoneGroup> getFloors() {
        return floors;
    }

    public ArrayList<ZoneGroup> getOutsides() {
        return outsides;
    }

    /**
     * True when at least one view element was loaded; isInside does the same for floors.
     */
    public boolean isOutside() {
        return outsides.size() != 0;
    }

    public boolean isInside(){
        return floors.size() != 0;
    }

    public void turnOffSiren() {
        String str = "<method service=\"security\" method=\"TurnOffSiren\"/>";
        // Written straight to syncSession, which must be set before this is called.
        ApplicationService.syncSession.writeText(str);
    }

    public void setAutoBlacklist(int value){
        String command = String.format(Locale.US, "<method service=\"security\" method=\"EnableAutoBlackList\" value=\"%d\"/>",value);
        ApplicationService.syncSession.writeText(command);
    }

    private void create() {
        Xml xmlRoot = FileManager.loadXml(ApplicationService.homeFolder + "security/security.xml");
        // When loadXml returns null both lists stay empty, so isInside and isOutside report false.
        if (xmlRoot == null) return;
        for (Xml xmlElement = xmlRoot.getChild("floor"); xmlElement != null; xmlElement = xmlElement.getNext("floor")) {
            try {
                ZoneGroup zoneGroup = new ZoneGroup(xmlElement);
                this.floors.add(zoneGroup);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        for (Xml xmlElement = xmlRoot.getChild("view"); xmlElement != null; xmlElement = xmlElement.getNext("view")) {
            try {
                ZoneGroup zoneGroup = new ZoneGroup(xmlElement);
                outsides.add(zoneGroup);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
    }


}
