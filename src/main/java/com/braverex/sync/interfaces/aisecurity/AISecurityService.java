/*
 * Builds the list of aibox entries from security/aisecurity.xml in the home folder once, at
 * construction. A missing file leaves the list empty.
 */
package com.braverex.sync.interfaces.aisecurity;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.braverex.util.Xml;

import java.util.ArrayList;

public class AISecurityService {
    private ArrayList<AIBox> aiBoxes;

    public AISecurityService() {
        aiBoxes = new ArrayList<>();
        create();
    }

    public ArrayList<AIBox> getAiBoxes() {
        return aiBoxes;
    }

    private void create() {
        Xml xml = FileManager.loadXml(ApplicationService.homeFolder + "security/" + "aisecurity.xml");
        if (xml == null) {
            return;
        }
        Xml child = xml.getChild("aibox");
        while (child != null) {
            // An entry whose construction throws NumberFormatException is logged and skipped, and
            // reading carries on with the next aibox element.
            try {
                AIBox aiBox = new AIBox(child);
                aiBoxes.add(aiBox);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            child = child.getNext("aibox");
        }
    }
}
