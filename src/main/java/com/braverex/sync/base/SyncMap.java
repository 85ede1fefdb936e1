package com.braverex.sync.base;

import com.braverex.util.Xml;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lớp được sử dụng để đồng bộ cho các cấu trúc dữ liệu hỗ trợ đồng bộ mà không
 * được biết trước số phần tử cũng như kiểu dữ liệu của mỗi phần tử. Kiểu dữ
 * liệu như vậy bắt buộc phải biết trước thuộc tính key giữ vai trò quan trọng
 * trong dữ liệu.
 */
public abstract class SyncMap extends Sync {
	/**
	 * Entries keep the order in which their keys were first seen and are never removed, so later
	 * loads update values in place.
	 */
	private ArrayList<SyncMapElement> arElements = new ArrayList<SyncMapElement>();;

	/**
	 * Lớp dùng để chứa các thành phần của dữ liệu, mỗi phần tử trong dữ liệu
	 * gồm có 2 thành phần
	 */
	private static class SyncMapElement {
		/**
		 * key là 1 thuộc tính truyền đến từ server, với mỗi phần tử thì key
		 * tương ứng với nó là duy nhất
		 */
		String key;

		/**
		 * value có chứa dữ liệu của phần tử hỗ trợ đồng bộ
		 */
		Sync value;
	}

	public int getCount() {
		return arElements.size();
	}

	/**
	 * Out of range this returns "0", not null.
	 */
	public String getKeyAt(int index) {
		if (index >= 0 && index < arElements.size()) {
			return arElements.get(index).key;
		} else
			return "0";
	}

	public Sync getValueAt(int index) {
		if (index >= 0 && index < arElements.size()) {
			return arElements.get(index).value;
		} else
			return null;
	}

	/**
	 * Linear, case-insensitive search; the first match wins. A null key never matches, so each
	 * item with a null key gets a new entry.
	 */
	public Sync getValue(String key) {
		for (int i = 0; i < arElements.size(); i++) {
			if (arElements.get(i).key != null && arElements.get(i).key.equalsIgnoreCase(key)) {
				return arElements.get(i).value;
			}
		}
		return null;
	}

	public void loadFromXml(Node node) {
		super.loadFromXml(node);
		NodeList hList = node.getChildNodes();

		for (int i = 0; i < hList.getLength(); i++) {
			Node hNode = hList.item(i);
			if (hNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			// Every child element is expected to carry a "key" attribute.
			String key = hNode.getAttributes().getNamedItem("key")
					.getNodeValue();
			// An unknown key creates a new element through createElement and appends it. A known
			// key reloads the existing element.
			Sync value = getValue(key);
			if (value == null) {
				value = createElement();
				SyncMapElement syncMapElement = new SyncMapElement();
				syncMapElement.value = value;
				syncMapElement.key = key;
				arElements.add(syncMapElement);
			}
			value.loadFromXml(hNode);
		}
	}

	@Override
	public void loadFromXml(Xml xml) {
		// Only children named "item" are read; their "key" attribute selects the entry, as in the
		// Node overload.
		Xml xml2 = xml.getChild("item");
		while (xml2 != null) {
			String key = xml2.getAttrib("key");
			Sync value = getValue(key);
			if (value == null) {
				value = createElement();
				SyncMapElement syncMapElement = new SyncMapElement();
				syncMapElement.value = value;
				syncMapElement.key = key;
				arElements.add(syncMapElement);
			}
			value.loadFromXml(xml2);
			xml2 = xml2.getNext("item");
		}
		// xml2 is always null here; the base only marks this object loaded.
		super.loadFromXml(xml2);
	}


	public abstract Sync createElement();
}
