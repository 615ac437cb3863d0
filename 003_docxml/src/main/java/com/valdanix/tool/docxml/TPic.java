/*
 * Immutable holder for one w:binData picture: its base64 text as found in the XML, and a name that
 * may be null.
 */
package com.valdanix.tool.docxml;

/**
 * 表格单元格中的图片(w:binData): base64编码的数据和图片名
 */
public class TPic {

	private String data;

	private String name;

	public TPic(String data, String name) {
		this.data = data;
		this.name = name;
	}

	public String getData() {
		return data;
	}

	public String getName() {
		return name;
	}
}
