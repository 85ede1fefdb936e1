package com.braverex.sync.base;

import com.braverex.util.Xml;

import org.w3c.dom.Node;

/**
 * Lớp dùng để đồng bộ dữ liệu kiểu số nguyên
 */
public class SyncInteger extends Sync {
	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void loadFromXml(Node node) {
		super.loadFromXml(node);
		// The element's first child must hold decimal text. A missing child throws
		// NullPointerException, and non-numeric text throws NumberFormatException.
		value = Integer.parseInt(node.getFirstChild().getNodeValue());
	}

	public void loadFromXml(Xml xml) {
		super.loadFromXml(xml);
		// Non-numeric data throws NumberFormatException.
		value = Integer.parseInt(xml.getData());
	}
}
