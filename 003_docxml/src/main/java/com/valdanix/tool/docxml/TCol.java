/*
 * Wraps one table cell and collects the images under it at any depth from its w:binData elements,
 * each paired with a file name taken from the element's name attribute.
 */
package com.valdanix.tool.docxml;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.dom4j.Node;
import org.dom4j.tree.DefaultElement;

public class TCol extends AbsNode {

	public TCol(Node node, TRow parent) {
		super(node, parent);
	}

	public List<TPic> getPictures() {
		List<Node> nodes = node.selectNodes(node.getUniquePath() + INode.ROOT_PATH + "w:binData");

		if (nodes.size() == 0) {
			return new ArrayList<TPic>(0);
		}

		List<TPic> pics = new ArrayList<TPic>(nodes.size());
		for (Node nd : nodes) {
			String name = ((DefaultElement) nd).attribute("name").getStringValue();
			String picName = extractPicName(name);
			pics.add(new TPic(nd.getStringValue(), picName));
		}
		return pics;
	}

	/**
	 * 通过xml图片节点属性name(w:binData name="...png/jpg/jpeg")
	 * 解析图片name
	 */
	private String extractPicName(String name) {
		if (name == null) {
			return null;
		}

		// Keeps the text after the last "//"; e.g. "a//b.PNG" yields "b.PNG", while a name not
		// ending in .png, .jpg or .jpeg, in any letter case, yields null.
		String[] items = name.split("//");
		String picName = items[items.length - 1];
		String lowerCasePicName = picName.toLowerCase(Locale.ROOT);
		if (!lowerCasePicName.endsWith(".png") && !lowerCasePicName.endsWith(".jpg")
				&& !lowerCasePicName.endsWith(".jpeg")) {
			return null;
		}

		return picName;
	}
}
