/*
 * Wraps a dom4j node and turns XPath matches under it into typed wrappers for sections,
 * sub-sections, tables and paragraphs, plus a joined text value. Every query expression starts
 * from the node's unique path. Each getter runs its query anew and returns new wrappers whose
 * parent is this object, so nothing is cached between calls. Subclasses share the node and parent
 * fields and reuse these getters.
 */
package com.valdanix.tool.docxml;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Node;

/**
 * 提供一部分通用的信息和方法
 */
public class AbsNode implements INode {

	/**
	 * The wrapped dom4j node; every query here starts from its unique path, so it must be set
	 * before any getter runs.
	 */
	protected Node node;

	protected INode parent;

	public AbsNode(Node node, INode parent) {
		this.node = node;
		this.parent = parent;
	}

	/**
	 * Leaves node and parent null, for subclasses that set node themselves after parsing.
	 */
	protected AbsNode() {
	}

	@Override
	public INode getParent() {
		return parent;
	}

	@Override
	public Node getNode() {
		return node;
	}

	@Override
	public List<TSection> getSections() {
		List<Node> nodes = getNode().selectNodes(getSectionPath());
		if (nodes.size() == 0) {
			return new ArrayList<TSection>(0);
		}

		List<TSection> sections = new ArrayList<TSection>(nodes.size());

		for (int i = 0; i < nodes.size(); i++) {
			sections.add(new TSection(nodes.get(i), this));
		}
		return sections;
	}

	/**
	 * 获取section路径
	 */
	private String getSectionPath() {
		// A single "/" selects only direct wx:sect children; on the document root the unique path
		// is "/", so the expression becomes "//wx:sect" and matches at any depth.
		return getNode().getUniquePath() + "/" + INode.SECT_PATH;
	}

	@Override
	public List<TSubSection> getSubSections() {
		List<Node> nodes = getNode().selectNodes(getSubSectionPath());
		if (nodes.size() == 0) {
			return new ArrayList<TSubSection>(0);
		}

		List<TSubSection> sections = new ArrayList<TSubSection>(nodes.size());

		for (int i = 0; i < nodes.size(); i++) {
			sections.add(new TSubSection(nodes.get(i), this));
		}
		return sections;
	}

	/**
	 * 获取子section路径
	 */
	private String getSubSectionPath() {
		return getNode().getUniquePath() + "/" + INode.SUB_SECT_PATH;
	}

	@Override
	public List<Tbl> getTables() {
		List<Node> nodes = getNode().selectNodes(getTablePath());
		if (nodes.size() == 0) {
			return new ArrayList<Tbl>(0);
		}

		List<Tbl> tbls = new ArrayList<Tbl>(nodes.size());
		for (int i = 0; i < nodes.size(); i++) {
			tbls.add(new Tbl(nodes.get(i), this));
		}
		return tbls;
	}

	/**
	 * 获取table路径
	 */
	private String getTablePath() {
		return getNode().getUniquePath() + "/" + INode.TBL_PATH;
	}

	@Override
	public List<TParagraph> getParagraphs() {
		List<Node> nodes = getNode().selectNodes(getParagraphPath());
		if (nodes.size() == 0) {
			return new ArrayList<TParagraph>(0);
		}

		List<TParagraph> paragraphs = new ArrayList<TParagraph>(nodes.size());
		for (int i = 0; i < nodes.size(); i++) {
			paragraphs.add(new TParagraph(nodes.get(i), this));
		}
		return paragraphs;
	}

	/**
	 * 获取paragraph路径
	 */
	private String getParagraphPath() {
		// Paragraphs use "//", so nested ones count too, e.g. those inside table cells; on the
		// root, "/" plus one "/" already gives "//w:p".
		if ("/".equals(getNode().getUniquePath())) {
			return getNode().getUniquePath() + "/" + INode.PARA_PATH;
		}

		return getNode().getUniquePath() + INode.ROOT_PATH + INode.PARA_PATH;
	}

	@Override
	public String getStringValue() {
		// Joins the non-empty text of every descendant w:t, each followed by "-_-"; no text at all
		// yields "".
		// On the root the unique path is "/", which takes one "/" less, as getParagraphPath does.
		String path = "/".equals(node.getUniquePath()) ? INode.ROOT_PATH : node.getUniquePath() + INode.ROOT_PATH;
		List<Node> nodes = node.selectNodes(path + INode.TEXT_PATH);
		StringBuilder sb = new StringBuilder();
		String separator = "-_-";
		for (Node nd : nodes) {
			String stringValue = nd.getStringValue();
			if (null == stringValue || "".equals(stringValue)) {
				continue;
			}
			sb.append(stringValue);
			sb.append(separator);
		}

		String str = sb.toString();
		if (str.endsWith(separator)) {
			str = str.substring(0, str.lastIndexOf(separator));
		}

		// Texts "Name" and ":" give "Name-_-:-_-", which the step above cuts to "Name-_-:" and
		// this step cuts to "Name".
		if (str.endsWith(separator + ":")) {
			str = str.substring(0, str.lastIndexOf(separator + ":"));
		}
		return str;
	}
}
