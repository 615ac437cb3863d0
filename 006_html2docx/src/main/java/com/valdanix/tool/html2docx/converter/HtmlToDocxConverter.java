/*
 * Converts HTML, read from a file or a string, into a POI XWPF Word document. Every constructor
 * ends in the private one, which parses the HTML and creates an empty document that already holds
 * paragraph styles Heading1 to Heading6. convert() builds a CssParser from the parsed page and
 * copies any @page size and margins into the section properties. It then passes each direct child
 * of body to an ElementConverter, and each heading that converter reports becomes a TOC entry in
 * this object's list. The expected order of calls is construct, convert, save, then close.
 */
package com.valdanix.tool.html2docx.converter;

import com.valdanix.tool.html2docx.parsers.HtmlParser;
import com.valdanix.tool.html2docx.utils.CssParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.jsoup.nodes.Element;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPageOrientation;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STStyleType;

/**
 * HTML转DOCX转换器
 * 解析HTML与其中的CSS，逐个转换body下的块级元素，并收集标题的目录条目
 */
public class HtmlToDocxConverter {

    /**
     * 目录条目：标题级别、标题文本、估算页码、标题段落在文档中的序号
     */
    public record TocEntry(int level, String headingText, int pageNumber, int paragraphIndex) {
    }

    // 标题样式 Heading1..Heading6 的字号（半磅）
    private static final int[] HEADING_SIZES = {32, 28, 26, 24, 22, 22};

    /**
     * The one document that every save overload writes out and that close releases.
     */
    private final XWPFDocument document;
    private final HtmlParser parser;
    /**
     * Passed unchanged to the HtmlParser and to the ElementConverter. The short constructors use
     * "".
     */
    private final String baseUrl;
    /**
     * Filled during convert through the callback. Each call to convert adds more entries and never
     * clears the old ones.
     */
    private final List<TocEntry> tocEntries = new ArrayList<>();

    public HtmlToDocxConverter(File htmlFile) throws IOException {
        this(htmlFile, "");
    }

    public HtmlToDocxConverter(File htmlFile, String baseUrl) throws IOException {
        this(new HtmlParser(htmlFile, baseUrl), baseUrl);
    }

    public HtmlToDocxConverter(String htmlContent) {
        this(htmlContent, "");
    }

    public HtmlToDocxConverter(String htmlContent, String baseUrl) {
        this(new HtmlParser(htmlContent, baseUrl), baseUrl);
    }

    /**
     * The heading styles are created here, so they exist before convert runs and the Heading ids
     * the converter uses resolve.
     */
    private HtmlToDocxConverter(HtmlParser parser, String baseUrl) {
        this.parser = parser;
        this.baseUrl = baseUrl;
        this.document = new XWPFDocument();
        createHeadingStyles();
    }

    /**
     * 创建 ElementConverter 引用的段落样式 Heading1..Heading6
     */
    private void createHeadingStyles() {
        XWPFStyles styles = document.createStyles();
        // Levels 1 to 6 read HEADING_SIZES at indexes 0 to 5.
        for (int level = 1; level <= 6; level++) {
            CTStyle ctStyle = CTStyle.Factory.newInstance();
            ctStyle.setStyleId("Heading" + level);
            ctStyle.setType(STStyleType.PARAGRAPH);
            ctStyle.addNewName().setVal("heading " + level);
            ctStyle.addNewNext().setVal("Normal");
            ctStyle.addNewQFormat();
            // The outline level is zero-based, so Heading1 gets level 0 and Heading3 gets level 2.
            ctStyle.addNewPPr().addNewOutlineLvl().setVal(BigInteger.valueOf(level - 1));
            ctStyle.addNewRPr().addNewB();
            // The size is in half-points, so 32 means 16pt for Heading1 and 22 means 11pt for
            // Heading5 and Heading6.
            ctStyle.getRPr().addNewSz().setVal(BigInteger.valueOf(HEADING_SIZES[level - 1]));
            styles.addStyle(new XWPFStyle(ctStyle, styles));
        }
    }

    /**
     * 执行转换
     */
    public void convert() {
        // The CSS is read from the whole parsed document, including the style blocks in its head.
        CssParser cssParser = CssParser.fromDocument(parser.getDocument());
        ElementConverter elementConverter = new ElementConverter(document, baseUrl, cssParser);

        CssParser.PageSettings pageSettings = cssParser.getPageSettings();
        // When there is no @page rule, the settings are null and the section properties are left
        // as POI creates them.
        if (pageSettings != null) {
            applyPageSettings(pageSettings);
            // This comes after applyPageSettings, so the converter sees the width and height
            // already swapped for landscape.
            elementConverter.setPageSettings(pageSettings);
        }
        // The method reference adds entries in the order the converter reports them, which is the
        // order the headings appear.
        elementConverter.setTocEntryCallback(tocEntries::add);

        // Only the direct children of body are passed, one at a time, in document order.
        for (Element element : parser.getBody().children()) {
            elementConverter.convertBlockElement(element);
        }
    }

    /**
     * 将 @page 的纸张尺寸、方向和页边距写入文档的节属性。
     * 横向时交换宽高，使可用宽度按横向纸张计算。
     */
    private void applyPageSettings(CssParser.PageSettings settings) {
        // The swap happens only for landscape when the page is still taller than wide, so a size
        // already given wider is not flipped back. For example, A4 at 11906 × 16838 becomes 16838
        // × 11906. The swap also changes the shared settings object itself.
        if (settings.isLandscape() && settings.getPageWidth() < settings.getPageHeight()) {
            long width = settings.getPageWidth();
            settings.setPageWidth(settings.getPageHeight());
            settings.setPageHeight(width);
        }

        CTBody body = document.getDocument().getBody();
        // Each part is reused if it already exists and created otherwise, so the values are set on
        // a single pgSz and pgMar.
        CTSectPr sectPr = body.isSetSectPr() ? body.getSectPr() : body.addNewSectPr();
        CTPageSz pageSize = sectPr.isSetPgSz() ? sectPr.getPgSz() : sectPr.addNewPgSz();
        pageSize.setW(BigInteger.valueOf(settings.getPageWidth()));
        pageSize.setH(BigInteger.valueOf(settings.getPageHeight()));
        pageSize.setOrient(settings.isLandscape() ? STPageOrientation.LANDSCAPE : STPageOrientation.PORTRAIT);

        CTPageMar margin = sectPr.isSetPgMar() ? sectPr.getPgMar() : sectPr.addNewPgMar();
        // The values are written unchanged, in the same unit as the page size. In the tests, a 1in
        // margin gives 1440 and a 2cm margin gives 1134.
        margin.setTop(BigInteger.valueOf(settings.getMarginTop()));
        margin.setBottom(BigInteger.valueOf(settings.getMarginBottom()));
        margin.setLeft(BigInteger.valueOf(settings.getMarginLeft()));
        margin.setRight(BigInteger.valueOf(settings.getMarginRight()));
    }

    /**
     * 转换过程中收集到的目录条目（按标题出现顺序）
     */
    public List<TocEntry> getTocEntries() {
        // This returns the field itself, not a copy, so callers share and can change the
        // converter's list.
        return tocEntries;
    }

    // 保存文件方法
    public void save(File outputFile) throws IOException {
        save(outputFile.getAbsolutePath());
    }

    public void save(String outputPath) throws IOException {
        // The try block closes only the file stream. The document stays open and can be saved
        // again.
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            document.write(out);
        }
    }

    /**
     * The stream is not closed here; the caller still owns it.
     */
    public void save(OutputStream outputStream) throws IOException {
        document.write(outputStream);
    }

    public XWPFDocument getDocument() {
        return document;
    }

    /**
     * The static forms construct, convert and save in one call, and they do not call close.
     */
    public static void convert(File htmlFile, File docxFile) throws IOException {
        convert(htmlFile, docxFile, "");
    }

    public static void convert(File htmlFile, File docxFile, String baseUrl) throws IOException {
        HtmlToDocxConverter converter = new HtmlToDocxConverter(htmlFile, baseUrl);
        converter.convert();
        converter.save(docxFile);
    }

    public static void convert(String htmlContent, File docxFile) throws IOException {
        convert(htmlContent, docxFile, "");
    }

    public static void convert(String htmlContent, File docxFile, String baseUrl) throws IOException {
        HtmlToDocxConverter converter = new HtmlToDocxConverter(htmlContent, baseUrl);
        converter.convert();
        converter.save(docxFile);
    }

    /**
     * Releases the document. Call it after saving, since the document is needed to write.
     */
    public void close() throws IOException {
        document.close();
    }
}
