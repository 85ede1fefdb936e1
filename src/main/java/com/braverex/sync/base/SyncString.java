package com.braverex.sync.base;

import com.braverex.util.Xml;

import org.w3c.dom.Node;

/**
 * Lớp dùng để đồng bộ dữ liệu kiểu chuỗi
 */
public class SyncString extends Sync {
	private String value = "";

	public String getValue() {
		return value;
	}

	public void loadFromXml(Node node) {
		super.loadFromXml(node);
		// An element without text gives "".
		Node child = node.getFirstChild();
		value = child == null ? "" : child.getNodeValue();
	}

	public void loadFromXml(Xml xml) {
		super.loadFromXml(xml);
		value = xml.getData();
	}
}
