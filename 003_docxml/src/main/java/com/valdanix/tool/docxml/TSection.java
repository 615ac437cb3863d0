/*
 * Wraps one wx:sect section node, inheriting every query from AbsNode.
 */
package com.valdanix.tool.docxml;

import org.dom4j.Node;

public class TSection extends AbsNode {

	public TSection(Node node, INode parent) {
		super(node, parent);
	}
}
