/*
 * Wraps one wx:sub-section node, inheriting every query from AbsNode.
 */
package com.valdanix.tool.docxml;

import org.dom4j.Node;

public class TSubSection extends AbsNode {

	public TSubSection(Node node, INode parent) {
		super(node, parent);
	}
}
