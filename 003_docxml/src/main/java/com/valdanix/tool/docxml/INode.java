package com.valdanix.tool.docxml;

import java.util.List;

import org.dom4j.Node;

/**
 * 1.通过XML读DOCX文档
 * 2.分享部分文档节点属性和行为
 */
public interface INode {

	/**
	 * 根路径表达式
	 */
	public static final String ROOT_PATH = "//";

	/**
	 * section节路径表达式
	 */
	public static final String SECT_PATH = "wx:sect";

	/**
	 * sub-section节路径表达式
	 */
	public static final String SUB_SECT_PATH = "wx:sub-section";

	/**
	 * table节路径表达式
	 */
	public static final String TBL_PATH = "w:tbl";

	/**
	 * table行表达式
	 */
	public static final String TROW_PATH = "w:tr";

	/**
	 * table列表达式
	 */
	public static final String TCOL_PATH = "w:tc";

	/**
	 * paragraph节路径表达式
	 */
	public static final String PARA_PATH = "w:p";

	/**
	 * text路径表达式
	 */
	public static final String TEXT_PATH = "w:t";

	/**
	 * 获取父类节点(可能为null)
	 */
	public INode getParent();

	/**
	 * 获取DOM4J封装元素节点
	 */
	public Node getNode();

	/**
	 * 获取部分字符串表示
	 */
	public String getStringValue();

	/**
	 * 获取Section列表
	 */
	public List<TSection> getSections();

	/**
	 * 获取SubSection列表
	 */
	public List<TSubSection> getSubSections();

	/**
	 * 获取paragraph集合
	 */
	public List<TParagraph> getParagraphs();

	/**
	 * 获取table表格节点的列表
	 */
	public List<Tbl> getTables();
}
