/*
 * Holds an ordered list of Function elements and updates it from XML, with one loader for DOM
 * nodes and one for the Xml wrapper. Each child element names its target slot with an index
 * attribute. An existing slot is reloaded in place, the slot just past the end is appended, and
 * any other index is dropped. No element is ever removed, so the list only grows.
 */
package com.braverex.sync.interfaces.home;

import com.braverex.sync.base.Sync;
import com.braverex.util.Xml;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FunctionArray extends Sync {

    public ArrayList<Function> arElements = new ArrayList<>();

    public Function createElement() {

        return new Function();
    }

    public Sync getAt(int ind) {
        if ((ind < 0) || (ind >= arElements.size())) {
            // An out-of-range index returns null, which the loaders read as a slot that does not
            // exist yet.
            return null;
        }
        return arElements.get(ind);
    }

    public int getCount() {
        return arElements.size();
    }

    @Override
    public void loadFromXml(Node data) {
        super.loadFromXml(data);
        NodeList xmlNecs = data.getChildNodes();
        for (int i = 0; i < xmlNecs.getLength(); i++) {
            Node xmlNode = xmlNecs.item(i);
            if (xmlNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // Every element child must carry a numeric index attribute, or parsing throws.
            int index = Integer.valueOf(xmlNode.getAttributes().getNamedItem("index").getNodeValue());
            // With 3 elements, index 3 appends a fourth element, while index 5 finds nothing and
            // is skipped, so no gaps appear.
            Sync element = getAt(index);
            // a new element may only be appended at the end of the list
            if ((element == null) && (index == arElements.size())) {
                element = createElement();
                arElements.add((Function)element);
            }
            if (element != null) {
                element.loadFromXml(xmlNode);
            }
        }

    }

    @Override
    public void loadFromXml(Xml data) {
        super.loadFromXml(data);
        for (Xml xmlNode = data.getChild(); xmlNode != null; xmlNode = xmlNode.getNext()) {
            // This loader walks every child without a node-type check. It throws when a child's
            // index attribute is not a number.
            int index = Integer.valueOf(xmlNode.getAttrib("index"));
            Sync element = getAt(index);
            if ((element == null) && (index == arElements.size())) {
                element = createElement();
                arElements.add((Function) element);
            }
            if (element != null) {
                element.loadFromXml(xmlNode);
            }
        }
    }

    public ArrayList<Function> getArElements() {
        return arElements;
    }
    
    
}
