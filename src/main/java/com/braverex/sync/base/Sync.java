package com.braverex.sync.base;

import com.braverex.util.Xml;

import org.w3c.dom.Node;

/**
 * Base of all sync types. loaded is false after construction and becomes true once either
 * loadFromXml overload runs, so callers can tell a loaded instance from a fresh one.
 */
public class Sync {
	public boolean loaded = false;

	/**
	 * Khi khởi tạo instance của Sync thuộc tính loaded luôn có giá trị là false.
	 * Tác dụng của loaded dùng để đưa 1 cơ chế khác biệt giữa trạng thái một
	 * instance của Sync được tạo ra, nạp dữ liệu và một instance được tạo ra
	 * nhưng chưa sử dụng
	 * 
	 * @param node
	 */
	public void loadFromXml(Node node) {
		loaded = true;
	}
	
	/**
	 * The argument is ignored here, so subclasses may pass null.
	 */
	public void loadFromXml(Xml xml){
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}
}
