/*
 * Tests the converter end to end. Each test turns an HTML string into a .docx file in a JUnit temp
 * directory, opens it again with POI and checks the paragraphs, runs, tables and section
 * properties. The cases cover CSS selectors and @media, @page size and margins, headings and TOC
 * entries, and lists and numbering. They also cover tables with spans, embedded images, line
 * breaks, font sizes and shading.
 */
package com.valdanix.tool.html2docx.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPageOrientation;

class HtmlToDocxConverterTest {

    /**
     * JUnit supplies a fresh temporary directory for each test, so output files from different
     * tests never collide.
     */
    @TempDir
    File dir;

    @Test
    void selectorListsAndMediaBlocks() throws Exception {
        // the @media rules stay out; the rule after the block and the class/id list apply
        String html = "<html><head><style>.a, #b { color: #ff0000 }\n@media print {\n td { color: #0000ff }\n"
                + " .c { color: #0000ff }\n}\n.d { color: #00ff00 }</style></head><body><table><tr>"
                + "<td class=\"a\">1</td><td id=\"b\">2</td><td class=\"c\">3</td><td class=\"d\">4</td>"
                + "</tr></table></body></html>";
        File out = new File(dir, "css.docx");
        HtmlToDocxConverter.convert(html, out);

        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(out))) {
            // String.valueOf turns a missing run colour into "null", and upper-casing makes it
            // "NULL". That value is why "NULL" can sit in the expected list.
            List<String> colours = doc.getTables().get(0).getRow(0).getTableCells().stream()
                    .map(c -> String.valueOf(c.getParagraphs().get(0).getRuns().get(0).getColor()).toUpperCase())
                    .collect(Collectors.toList());
            // Cell 3 has class c, which is styled only inside @media print, so it gets no colour.
            // Cell 4 shows the rule after the @media block still applies.
            assertEquals(List.of("FF0000", "FF0000", "NULL", "00FF00"), colours);
        }
    }

    @Test
    void convertsPageToDocx() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 4×4 JPEG is built in memory and inlined as a data URI, so the test needs no
        // image file.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        String img = "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(jpeg.toByteArray());
        String html = "<html><head><style>@page { size: A4 landscape; margin: 1in 2cm; }"
                + " .warn { color: #ff0000 }</style></head><body>"
                + "<h1>Report</h1><p>Plain <b>bold</b> and <span style=\"color: #00ff00\">green</span></p>"
                + "<h2>Details</h2><ul><li>A <b>B</b> C <i>D</i> E</li></ul>"
                + "<table><tr><th colspan=\"2\">Head</th></tr><tr><td rowspan=\"2\">x</td><td>1</td></tr>"
                + "<tr><td>pic <img src=\"" + img + "\" width=\"4\" height=\"4\"></td></tr></table></body></html>";
        File out = new File(dir, "page.docx");

        // The instance form is used here instead of the static convert, because the TOC entries
        // can only be read from the converter.
        HtmlToDocxConverter converter = new HtmlToDocxConverter(html);
        converter.convert();
        converter.save(out);
        List<HtmlToDocxConverter.TocEntry> toc = converter.getTocEntries();
        converter.close();

        assertEquals(2, toc.size());
        // Record equality compares all four fields: level 1, text "Report", page 1 and paragraph
        // index 0, the first paragraph.
        assertEquals(new HtmlToDocxConverter.TocEntry(1, "Report", 1, 0), toc.get(0));
        assertEquals(2, toc.get(1).level());
        assertEquals("Details", toc.get(1).headingText());

        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(out))) {
            List<XWPFParagraph> paras = doc.getParagraphs();
            assertEquals("Heading1", paras.get(0).getStyle());
            // paragraphIndex is used as an index into getParagraphs, which ties the TOC entry to
            // the styled heading paragraph.
            assertEquals("Heading2", paras.get(toc.get(1).paragraphIndex()).getStyle());
            assertTrue(doc.getStyles().styleExist("Heading1") && doc.getStyles().styleExist("Heading2"));

            // A4 landscape: width and height swapped, margins 1in / 2cm
            CTSectPr sect = doc.getDocument().getBody().getSectPr();
            // A4 portrait is 11906 × 16838, so landscape shows up as the two values swapped.
            assertEquals(BigInteger.valueOf(16838), sect.getPgSz().getW());
            assertEquals(BigInteger.valueOf(11906), sect.getPgSz().getH());
            assertEquals(STPageOrientation.LANDSCAPE, sect.getPgSz().getOrient());
            // "margin: 1in 2cm" means 1in for top and bottom and 2cm for the sides. In twips that
            // is 1in × 1440 = 1440 and 2cm / 2.54 × 1440 ≈ 1133.9, rounded to 1134.
            assertEquals(BigInteger.valueOf(1440), sect.getPgMar().getTop());
            assertEquals(BigInteger.valueOf(1134), sect.getPgMar().getLeft());

            // Paragraph 1 is the <p> that follows the h1. Its inline tags become separate runs
            // that still join into one text.
            List<XWPFRun> runs = paras.get(1).getRuns();
            assertEquals("Plain bold and green", paras.get(1).getText());
            assertTrue(runs.stream().anyMatch(r -> "bold".equals(r.text()) && r.isBold()));
            assertTrue(runs.stream().anyMatch(r -> "green".equals(r.text()) && "00FF00".equalsIgnoreCase(r.getColor())));

            // list item: text between inline children stays in place and unstyled
            XWPFParagraph item = paras.get(3);
            assertEquals("\u2022 A B C D E", item.getText());
            // The bullet prefix joins the first text run, and each inline child gets its own run
            // in source order.
            assertEquals(List.of("\u2022 A ", "B", " C ", "D", " E"),
                    item.getRuns().stream().map(XWPFRun::text).collect(Collectors.toList()));
            // Run 3 holds "D" from the <i>. Runs 2 and 4 hold the plain text around it.
            assertTrue(item.getRuns().get(3).isItalic());
            assertTrue(!item.getRuns().get(2).isItalic() && !item.getRuns().get(4).isItalic());

            XWPFTable table = doc.getTables().get(0);
            assertEquals(3, table.getNumberOfRows());
            // colspan="2" on the th becomes a gridSpan of 2 on the first cell.
            assertEquals(BigInteger.TWO, table.getRow(0).getCell(0).getCTTc().getTcPr().getGridSpan().getVal());
            // In the third row, the rowspan cell from the row above takes column 0, so that row's
            // only <td> is cell 1.
            XWPFTableCell picCell = table.getRow(2).getCell(1);
            assertEquals("pic", picCell.getText().trim());
            List<XWPFPicture> pics = picCell.getParagraphs().stream().flatMap(p -> p.getRuns().stream())
                    .flatMap(r -> r.getEmbeddedPictures().stream()).collect(Collectors.toList());
            assertEquals(1, pics.size());
            assertEquals(Document.PICTURE_TYPE_JPEG, pics.get(0).getPictureData().getPictureType());
        }
    }

    @Test
    void rgbHeadingColourAndA5Page() throws Exception {
        String html = "<html><head><style>@page { size: A5 }</style></head><body>"
                + "<h3 style=\"color: rgb(255,0,0)\">Red</h3></body></html>";
        File out = new File(dir, "a5.docx");

        HtmlToDocxConverter converter = new HtmlToDocxConverter(html);
        converter.convert();
        converter.save(out);
        converter.close();

        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(out))) {
            // rgb(255,0,0) is expected to come out as the hex colour FF0000 on the heading run.
            assertEquals("FF0000", doc.getParagraphs().get(0).getRuns().get(0).getColor().toUpperCase());
            // The A5 page has no landscape keyword, so its width keeps the portrait value 8391.
            assertEquals(BigInteger.valueOf(8391), doc.getDocument().getBody().getSectPr().getPgSz().getW());
        }
    }

    /**
     * The temp directory is passed as baseUrl. The caller must close the returned document.
     */
    private XWPFDocument convertToDoc(String html, String name) throws Exception {
        File out = new File(dir, name);
        HtmlToDocxConverter.convert(html, out, dir.getPath());
        return new XWPFDocument(new FileInputStream(out));
    }

    /**
     * Counts the embedded pictures over every run in the paragraph.
     */
    private static long pictures(XWPFParagraph p) {
        return p.getRuns().stream().mapToLong(r -> r.getEmbeddedPictures().size()).sum();
    }

    /**
     * Returns the first run, across all the given paragraphs, whose text contains the fragment.
     * orElseThrow fails the test if no run matches.
     */
    private static XWPFRun runWith(List<XWPFParagraph> paras, String text) {
        return paras.stream().flatMap(p -> p.getRuns().stream())
                .filter(r -> r.text().contains(text)).findFirst().orElseThrow();
    }

    @Test
    void inlineImagesBreaksAndLooseTextStayInPlace() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 2×2 PNG is inlined as a data URI, so the image needs no file on disk.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        String img = "<img src=\"data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()) + "\">";
        String html = "<p>before " + img + " after</p><p>see <a href=\"x\">" + img + "</a> end</p>"
                + "<p>a <b>b1<br>b2</b></p><blockquote>lead <p>inner</p> tail</blockquote>"
                + "<div class=\"row\">plain <span style=\"color: #ff0000\">red</span> rest</div>"
                + "<pre>l1\nl2<br>l3</pre><ul><li>x<br>y</li></ul><table><tr><td>c1<br>c2</td></tr></table>";
        try (XWPFDocument doc = convertToDoc(html, "inline.docx")) {
            List<XWPFParagraph> paras = doc.getParagraphs();
            // image between texts stays in its paragraph; image inside a link is inserted
            assertEquals("before  after", paras.get(0).getText());
            assertEquals(1, pictures(paras.get(0)));
            // The image sits in a middle run between the text runs, which keeps its position in
            // the sentence.
            assertEquals(List.of("before ", "", " after"),
                    paras.get(0).getRuns().stream().map(XWPFRun::text).collect(Collectors.toList()));
            // Here the image is inside an <a>, and it still ends up embedded in that paragraph.
            assertEquals(1, pictures(paras.get(1)));
            // br becomes a Word break, in inline elements, pre, list items and cells
            assertEquals(1, runWith(paras, "b1").getCTR().sizeOfBrArray());
            // Both the literal newline and the <br> inside <pre> become breaks, which gives 2 on
            // the l1 run.
            assertEquals(2, runWith(paras, "l1").getCTR().sizeOfBrArray());
            assertEquals(1, runWith(paras, "x").getCTR().sizeOfBrArray());
            assertEquals(1, runWith(doc.getTables().get(0).getRow(0).getCell(0).getParagraphs(), "c1")
                    .getCTR().sizeOfBrArray());
            // text after a block child is kept, after it
            assertEquals("inner", paras.get(4).getText());
            // The trailing text of the blockquote becomes its own paragraph after the inner <p>.
            // trim drops the whitespace around it.
            assertEquals("tail", paras.get(5).getText().trim());
            // a span in a flattened div colours only its own text
            assertEquals("FF0000", runWith(paras, "red").getColor().toUpperCase());
            // The red colour stays on the span's own run and does not spread to the div text
            // before or after it.
            assertEquals(null, runWith(paras, "plain").getColor());
            assertEquals(null, runWith(paras, "rest").getColor());
        }
    }

    @Test
    void nestedListsPixelSizesIndentKeywordsAndShading() throws Exception {
        String html = "<ol><li><p>para</p></li><li>outer<ul><li>inner</li></ul></li><li>third</li></ol>"
                + "<p><span style=\"font-size: 16px\">px</span></p><h1 style=\"text-indent: inherit; font-size: 16px\">H</h1>"
                + "<p style=\"background-color: #ffff00\">a <span style=\"background-color: #00ff00\">b</span></p>";
        try (XWPFDocument doc = convertToDoc(html, "lists.docx")) {
            List<XWPFParagraph> paras = doc.getParagraphs();
            // The numbering of the ordered list continues after the nested <ul>, so the third item
            // is "3.". The nested item gets a bullet instead of a number.
            assertEquals(List.of("1. para", "2. outer", "\u2022 inner", "3. third"),
                    paras.subList(0, 4).stream().map(XWPFParagraph::getText).collect(Collectors.toList()));
            // The nested item is indented by 720 twips, which is half an inch.
            assertEquals(720, paras.get(2).getIndentationLeft());
            // At 0.75pt per pixel, 16px gives 12.0pt.
            assertEquals(12.0, runWith(paras, "px").getFontSizeAsDouble());
            assertEquals("H", paras.get(5).getText());
            // The inline font-size overrides the 16pt Heading1 style, and the text-indent: inherit
            // keyword does not stop the heading converting.
            assertEquals(12.0, paras.get(5).getRuns().get(0).getFontSizeAsDouble());
            XWPFRun b = runWith(paras, "b");
            // The run gets only one shading element, and it is the span's green. The paragraph's
            // yellow background is not copied onto this run.
            assertEquals(1, b.getCTR().getRPr().sizeOfShdArray());
            assertEquals("00ff00", b.getCTR().getRPr().getShdArray(0).xgetFill().getStringValue().toLowerCase());
        }
    }
}
