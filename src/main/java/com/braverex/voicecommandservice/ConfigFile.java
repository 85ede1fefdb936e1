package com.braverex.voicecommandservice;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Settings live as attributes on the single <config> root element of an XML file.
 */
class ConfigFile {

    //noi luu thuoc tinh
    private Element element;
	
	private String filePath;

    //tag cua thuoc tinh
    private static final String KEY_CONFIG = "config";

    //du lieu khoi tao neu tep tin khong ton tai
    private static final String XML_DEFAULT = "<?xml version=\"1.0\"?>\n <config></config>";


    ConfigFile(String filePath) {
		this.filePath = filePath;
    }

    /**
     * Load configure
     **/
    void load() throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document doc;
		// A missing file is replaced by the in-memory default document; nothing is written to disk
		// until save() runs.
		if(new File(filePath).exists()) doc = dBuilder.parse(new File(filePath));
		else doc =  dBuilder.parse(new ByteArrayInputStream(XML_DEFAULT.getBytes()));
			
		
        doc.getDocumentElement().normalize();
        // element stays null if the document has no <config> element; getValue then only returns
        // defaults.
        element = (Element) doc.getElementsByTagName(KEY_CONFIG).item(0);
    }

    /**
     * Luu tep tin cau hinh
     */
    void save() throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter stringWriter = new StringWriter();
        //lenh tao file
        DOMSource xmlSource = new DOMSource(element.getOwnerDocument());

       // Writes the whole owning document to filePath, replacing the previous file.
       transformer.transform(xmlSource, new StreamResult(filePath));
        System.out.println(stringWriter.toString());

    }

    /**
     * Lay du lieu thuoc tinh
     */
    String getValue(String key, String defaultValue) {
    	//neu thuoc tinh khong ton tai tra lai ket qua mac dinh
		if(element==null) return defaultValue;
        String value = element.getAttribute(key);
	
        // DOM getAttribute returns "" for a missing attribute, so missing and empty values both
        // fall back to the default, which is stored and written on the next save().
        if (value.isEmpty()) {
	
            setValue(key, defaultValue);
            return defaultValue;
        } else return value;
    }

    /**
     * Thay doi gia tri thuoc tinh
     */
    void setValue(String key, String value) {
        // Writes only when no descendant element has the key as its tag name; an existing
        // attribute with this key is overwritten.
        if (element.getElementsByTagName(key).getLength() == 0) {
            element.setAttribute(key, value);
        }
    }
}
