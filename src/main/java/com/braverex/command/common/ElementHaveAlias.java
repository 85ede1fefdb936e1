package com.braverex.command.common;

/**
 * Có thể sử dụng được nhiều tên gọi khác (alias) ngoài tên gọi chính (name)
 */
public interface ElementHaveAlias extends Element{
	/**
	 * trả về một mảng chứa các cách gọi khác của một Element
	 * @return mảng chứa các cách gọi khác của một Element
	 */
	public String[] getAlias();
}
