package com.braverex.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One XML element. Xml(String) parses a document and stands for its root; text that does not
 * parse gives an element whose getName() is null. Trailing NUL padding and white space are
 * ignored. Names given to getChild/getNext match without regard to case, like SyncBase.
 */
public class Xml {
    private Element element;

    public Xml() {
    }

    public Xml(String text) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Errors are thrown, not printed
            builder.setErrorHandler(new DefaultHandler());
            // trim() also drops the NUL padding of decrypted frames
            element = builder.parse(new InputSource(new StringReader(text.trim()))).getDocumentElement();
        } catch (Exception e) {
            element = null;
        }
    }

    private Xml(Element element) {
        this.element = element;
    }

    public String getName() {
        return element == null ? null : element.getTagName();
    }

    /**
     * null when the attribute is absent.
     */
    public String getAttrib(String name) {
        return element != null && element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public Xml getChild() {
        return element == null ? null : find(element.getFirstChild(), null);
    }

    public Xml getChild(String name) {
        return element == null ? null : find(element.getFirstChild(), name);
    }

    public Xml getNext() {
        return element == null ? null : find(element.getNextSibling(), null);
    }

    public Xml getNext(String name) {
        return element == null ? null : find(element.getNextSibling(), name);
    }

    /**
     * The element's text, trimmed; null for an empty Xml.
     */
    public String getData() {
        return element == null ? null : element.getTextContent().trim();
    }

    private static Xml find(Node node, String name) {
        for (; node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equalsIgnoreCase(node.getNodeName()))) {
                return new Xml((Element) node);
            }
        }
        return null;
    }
}
