package com.braverex.sync.base;

import com.braverex.util.Xml;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lớp được sử dụng để đồng bộ cho các cấu trúc dữ liệu hỗ trợ đồng bộ mà không
 * biết trước số phần tử cũng như kiểu dữ liệu của mỗi phần tử. Tức là bắt buộc
 * phải biết trước tên phần tử và tương ứng với nó là kiểu dữ liệu của phần tử
 * đó.
 */
public class SyncBase extends Sync {

	/**
	 * Có thể trong dữ liệu chuỗi đồng bộ các phần tử dữ liệu có thể có hoặc
	 * không, vì vậy việc sử dụng 1 danh sách các phần tử được đồng bộ hóa sẽ
	 * đảm bảo được các khắc phục được lỗi này
	 */
	private ArrayList<syncBaseElement> arElements = null;

	/**
	 * Entries are kept in registration order and are never removed.
	 */
	public SyncBase() {
		arElements = new ArrayList<SyncBase.syncBaseElement>();
	}

	/**
	 * Khởi tạo một đối tượng Sync thay cho 1 phần tử trong dữ liệu, cũng như
	 * tên của phần tử đó, lớp sử dụng một lớp SyncBaseElement , nó là lớp vỏ
	 * bao bọc các phần tử chứa dữ liệu truyền vào, được dùng để đại diện cho 1
	 * phần tử đồng bộ. Lớp lưu lại các thông tin của từng phần tử trong danh
	 * sách.
	 * 
	 * @param attrib
	 * @param name
	 */
	public void add(Sync attrib, String name) {
		// Duplicate names are not rejected. A child matching two entries loads into both.
		syncBaseElement syncBaseElement = new syncBaseElement();
		syncBaseElement.attrib = attrib;
		syncBaseElement.name = name;
		arElements.add(syncBaseElement);
	}

	/**
	 * The base is marked loaded before the children are read. Children whose name matches no
	 * entry, including DOM text nodes named "#text", are ignored.
	 */
	public void loadFromXml(Node node) {
		super.loadFromXml(node);

		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node2 = nodeList.item(i);
			String name = node2.getNodeName();
			for (int j = 0; j < arElements.size(); j++) {
				syncBaseElement syncBaseElement = arElements.get(j);
				// Names match case-insensitively, and every matching entry is loaded, not just the
				// first.
				if (syncBaseElement.name.equalsIgnoreCase(name)) {
					syncBaseElement.attrib.loadFromXml(node2);
				}
			}
		}
	}
	
	/**
	 * Same matching as the Node overload, but loaded is set only after all children are read.
	 */
	public void loadFromXml(Xml xml){
		Xml xml2 = xml.getChild();
		while (xml2 != null){
			String name = xml2.getName();
			for (int i = 0; i < arElements.size(); i++){
				syncBaseElement syncBaseElement = arElements.get(i);
				if (syncBaseElement.name.equalsIgnoreCase(name)){
					syncBaseElement.attrib.loadFromXml(xml2);
				}
			}
			xml2 = xml2.getNext();
		}
		// xml2 is always null here; the base ignores it.
		super.loadFromXml(xml2);
	}

	private static class syncBaseElement {
		/**
		 * attrib dùng để đại diện cho 1 phần tử kiểu bất kì của dữ liệu, và
		 * name chính là tên của phần tử đại diện lưu bên trên
		 */
		Sync attrib;
		String name;
	}
}
