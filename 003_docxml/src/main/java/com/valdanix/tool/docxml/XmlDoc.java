/*
 * Builds the top of the wrapper tree, either from a parsed dom4j Document or by parsing a stream,
 * with a null parent in both cases.
 */
package com.valdanix.tool.docxml;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 通过XML解析DOCX文档
 */
public class XmlDoc extends AbsNode {

	public XmlDoc(Document root) {
		super(root, null);
	}

	/**
	 * Uses AbsNode's no-argument constructor and sets node after parsing; the features must be set
	 * before read, and parse or feature errors become an unchecked RuntimeException.
	 */
	public XmlDoc(InputStream in) {
		SAXReader sr = new SAXReader();
		try {
			// 禁止解析外部实体
			sr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			this.node = sr.read(in);
		} catch (DocumentException | SAXException e) {
			throw new RuntimeException(e);
		}
	}
}
