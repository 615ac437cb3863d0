/*
 * Wraps one w:p paragraph; all behavior comes from AbsNode.
 */
package com.valdanix.tool.docxml;

import org.dom4j.Node;

public class TParagraph extends AbsNode {

	public TParagraph(Node node, INode parent) {
		super(node, parent);
	}
}
