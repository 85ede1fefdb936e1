package com.braverex.sync.base;

import com.braverex.util.Xml;

import java.util.ArrayList;

/**
 * Lớp được sử dụng để đồng bộ cho các cấu trúc dữ liệu động.
 */
public abstract class SyncArray extends Sync {

	/**
	 * An element's position is its sync index.
	 */
	private ArrayList<Sync> arElements = new ArrayList<Sync>();

	/**
	 * Lấy ra phần tử được đánh chỉ số của mảng số
	 * 
	 * @param index
	 * @return
	 */
	public Sync getAt(int index) {
		if (index >= 0 && index < arElements.size()) {
			return arElements.get(index);
		} else
			return null;
	}

	/**
	 * Lấy ra số lượng của các phần tử trong mảng
	 * 
	 * @return
	 */
	public int getCount() {
		return arElements.size();
	}

	/**
	 * Loại bỏ một phần tử tại chỉ số của nó.
	 * 
	 * @param index
	 */
	public void removeAt(int index) {
		if (index >= 0 && index < arElements.size()) {
			arElements.remove(index);
		}
	}

	/**
	 * Tạo mới 1 phần tử mà kiểu của nó phụ thuộc vào kiểu cơ sở dữ liệu, vì dữ
	 * liệu có nhiều kiểu cơ sở khác nhau nên hàm này được khai báo với lớp
	 * abstract, tùy vào kiểu dữ liệu được kế thừa mà hàm sẽ được hiện thực lại
	 * trong các lớp con.
	 * 
	 * @return
	 */
	public abstract Sync createElement();

	/**
	 * Each "item" child is placed by its "index" attribute. A missing or non-numeric index throws
	 * NumberFormatException.
	 */
	@Override
	public void loadFromXml(Xml xml) {
		Xml xml2 = xml.getChild("item");
		while (xml2 != null) {
			int index = Integer.parseInt(xml2.getAttrib("index"));
			Sync attrib = getAt(index);

			// Nếu attrib==null khởi tạo 1 phần tử mới mà loại phụ thuộc vào
			// kiểu dữ liệu cụ thể khi kế thừa nó, nếu attrib!=null trong số các
			// phần tử đã khởi tạo tồn tai phần tư chưa được load.
			if (attrib == null && index == arElements.size()) {
				attrib = createElement();
				arElements.add(attrib);
			}
			if (attrib != null) {
				attrib.loadFromXml(xml2);
			}
			xml2 = xml2.getNext("item");
		}
		// xml2 is always null here; the base only marks this object loaded.
		super.loadFromXml(xml2);
	}

}
