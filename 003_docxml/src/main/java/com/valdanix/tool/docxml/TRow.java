/*
 * Wraps one table row, lists its w:tc cells as TCol objects in document order, and inherits the
 * other queries from AbsNode.
 */
package com.valdanix.tool.docxml;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Node;

public class TRow extends AbsNode {

	public TRow(Node node, Tbl parent) {
		super(node, parent);
	}

	/**
	 * 获取行的列集合
	 */
	public List<TCol> getCols() {
		List<Node> nodes = node.selectNodes(getColPath());
		if (nodes.size() == 0) {
			return new ArrayList<TCol>(0);
		}

		List<TCol> cols = new ArrayList<TCol>(nodes.size());
		for (int i = 0; i < nodes.size(); i++) {
			cols.add(new TCol(nodes.get(i), this));
		}
		return cols;
	}

	/**
	 * 获取行的列路径表达式
	 */
	private String getColPath() {
		// A single "/" takes only direct cells, not cells of tables nested inside them.
		return node.getUniquePath() + "/" + INode.TCOL_PATH;
	}
}
