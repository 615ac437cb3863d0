/*
 * Wraps one w:tbl table and lists its rows as TRow objects whose parent is this table.
 */
package com.valdanix.tool.docxml;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Node;

public class Tbl extends AbsNode {

	public Tbl(Node node, INode parent) {
		super(node, parent);
	}

	/**
	 * 只获取表格子层的直接属性w:tr
	 */
	public List<TRow> getRows() {
		List<Node> nodes = node.selectNodes(getRowPath());
		if (nodes.size() == 0) {
			return new ArrayList<TRow>(0);
		}

		List<TRow> rows = new ArrayList<TRow>(nodes.size());
		for (int i = 0; i < nodes.size(); i++) {
			rows.add(new TRow(nodes.get(i), this));
		}
		return rows;
	}

	/**
	 * 获取表格子层表达式
	 */
	private String getRowPath() {
		// child:: limits the match to direct w:tr children, so rows of tables nested in cells are
		// left out.
		return node.getUniquePath() + "/child::" + INode.TROW_PATH;
	}
}
