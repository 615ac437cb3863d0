/*
 * Parses one in-memory Word 2003 XML document and checks how XmlDoc exposes it: text joined at any
 * depth with -_-, paragraph counts, sections and sub-sections, tables reached only through their
 * direct parent, and pictures read from w:binData inside a cell.
 */
package com.valdanix.tool.docxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class XmlDocTest {

	/**
	 * Wraps text in a minimal paragraph, run and text element, so each call adds one w:p and one
	 * w:t.
	 */
	private static String p(String text) {
		return "<w:p><w:r><w:t>" + text + "</w:t></w:r></w:p>";
	}

	/** A Word 2003 XML document: a section with a sub-section holding a table, a nested table and pictures. */
	private static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<w:wordDocument xmlns:w=\"http://schemas.microsoft.com/office/word/2003/wordml\""
			+ " xmlns:wx=\"http://schemas.microsoft.com/office/word/2003/auxHint\"><w:body><wx:sect>"
			+ p("标题") + "<wx:sub-section>" + p("Sub")
			+ "<w:tbl><w:tr><w:tc>" + p("Name") + p(":") + "</w:tc><w:tc>"
			+ "<w:tbl><w:tr><w:tc>" + p("N1") + "</w:tc><w:tc>" + p("N2") + "</w:tc></w:tr></w:tbl></w:tc></w:tr>"
			+ "<w:tr><w:tc><w:p><w:r><w:pict>"
			+ "<w:binData w:name=\"wordml://03000001.PNG\">iVBORw0KGgo=</w:binData>"
			+ "<w:binData w:name=\"wordml://03000002.gif\">R0lGOD=</w:binData>"
			+ "</w:pict></w:r></w:p></w:tc></w:tr></w:tbl>"
			+ "</wx:sub-section></wx:sect></w:body></w:wordDocument>";

	@Test
	void walksSectionsTablesAndPictures() {
		// The bytes are UTF-8, matching the XML declaration, so the Chinese heading survives
		// parsing.
		XmlDoc doc = new XmlDoc(new ByteArrayInputStream(DOC.getBytes(StandardCharsets.UTF_8)));

		// the root reaches every w:t and w:p at any depth
		assertEquals("标题-_-Sub-_-Name-_-:-_-N1-_-N2", doc.getStringValue());
		// Six paragraphs come from p(), plus the w:p holding the pictures, which has no w:t and
		// adds nothing to the joined text.
		assertEquals(7, doc.getParagraphs().size());

		List<TSection> sections = doc.getSections();
		assertEquals(1, sections.size());
		// The only table sits inside the sub-section, so the section itself lists none.
		assertEquals(0, sections.get(0).getTables().size());
		List<TSubSection> subs = sections.get(0).getSubSections();
		assertEquals(1, subs.size());
		assertEquals("Sub", subs.get(0).getParagraphs().get(0).getStringValue());

		// direct tables, rows and cells only: the nested table is reached through its cell
		List<Tbl> tables = subs.get(0).getTables();
		assertEquals(1, tables.size());
		List<TRow> rows = tables.get(0).getRows();
		assertEquals(2, rows.size());
		List<TCol> cols = rows.get(0).getCols();
		assertEquals(2, cols.size());
		// The first cell holds the paragraphs Name and : yet is expected to read as Name alone.
		assertEquals("Name", cols.get(0).getStringValue());
		// A cell's text includes its nested table's text, joined with the same separator.
		assertEquals("N1-_-N2", cols.get(1).getStringValue());
		List<TCol> nested = cols.get(1).getTables().get(0).getRows().get(0).getCols();
		assertEquals(List.of("N1", "N2"), nested.stream().map(TCol::getStringValue).toList());
		assertEquals(0, cols.get(0).getPictures().size());

		List<TPic> pics = rows.get(1).getCols().get(0).getPictures();
		assertEquals(2, pics.size());
		assertEquals("03000001.PNG", pics.get(0).getName());
		assertEquals("iVBORw0KGgo=", pics.get(0).getData());
		assertNull(pics.get(1).getName());
		assertEquals("R0lGOD=", pics.get(1).getData());
		// A row whose only content is pictures reads as empty text.
		assertEquals("", rows.get(1).getStringValue());
	}
}
