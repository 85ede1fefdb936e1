/*
 * Keeps an ordered list of Mode entries that grows from XML according to each child's index
 * attribute. Both loaders follow the same rule: an index naming an existing position reloads that
 * Mode, an index equal to the current size appends a new one, and any other index is ignored.
 */
package com.braverex.sync.interfaces.home;

import com.braverex.sync.base.Sync;
import com.braverex.util.Xml;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModeArray extends Sync {

    /**
     * An entry's position in the list equals the index attribute it was loaded from.
     */
    private ArrayList<Mode> arElements;

    public ModeArray() {
        arElements = new ArrayList<>();
    }

    public Sync createElement() {
        return new Mode();
    }

    public Sync getAt(int index) {
        if (index >= 0 && index < arElements.size()) {
            return arElements.get(index);
        }
        return null;
    }

    public int getCount() {
        return arElements.size();
    }

    @Override
    public void loadFromXml(Node node) {
        super.loadFromXml(node);
        NodeList mode = node.getChildNodes();
        for (int i = 0; i < mode.getLength(); i++) {
            Node sync = mode.item(i);
            // Text and comment nodes between elements carry no index and are skipped.
            if (sync.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // Every child element must carry a numeric index attribute.
            int index = Integer.valueOf(sync.getAttributes().getNamedItem("index").getNodeValue());
            Sync syncMode = getAt(index);
            // Indexes must arrive without gaps: with two modes loaded, index 1 reloads, index 2
            // appends, but an index 3 that arrives before 2 is dropped.
            if (syncMode == null && index == arElements.size()) {
                syncMode = createElement();
                arElements.add((Mode) syncMode);
            }

            if (syncMode != null) {
                syncMode.loadFromXml(sync);
            }
        }
    }

    @Override
    public void loadFromXml(Xml xml) {
        super.loadFromXml(xml);
        for (Xml p = xml.getChild(); p != null; p = p.getNext()) {
            int index = Integer.valueOf(p.getAttrib("index"));

            Sync syncMode = getAt(index);
            if (syncMode == null && index == arElements.size()) {
                syncMode = createElement();
                arElements.add((Mode) syncMode);
            }

            if (syncMode != null) {
                syncMode.loadFromXml(p);
            }
        }
    }
}
