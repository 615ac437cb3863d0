/*
 * Walks jsoup HTML elements and appends matching Apache POI Word content to a single XWPFDocument:
 * headings, paragraphs, lists, tables, preformatted blocks, blockquotes, rules and images.
 * convertBlockElement is the entry point. It dispatches by tag, and the converters call back into
 * it for nested blocks. Inline content is split into runs whose styles come from StyleConverter
 * and from ComputedStyle values, which use the optional CssParser when one is given. The
 * currentCell field is shared state: convertTable sets it while one cell's content is built, so
 * nested blocks land in that cell and its text whitespace is collapsed, then clears it.
 */
package com.valdanix.tool.html2docx.converter;

import com.valdanix.tool.html2docx.parsers.HtmlParser;
import com.valdanix.tool.html2docx.utils.ComputedStyle;
import com.valdanix.tool.html2docx.utils.CssParser;
import com.valdanix.tool.html2docx.utils.StyleConverter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.poi.xwpf.usermodel.Borders;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.VerticalAlign;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.impl.values.XmlValueDisconnectedException;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPBdr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGrid;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGridCol;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblLayoutType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVerticalJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STLineSpacingRule;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblLayoutType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STVerticalJc;

/**
 * An instance is bound to one document, and every converter appends at the document's end, so the
 * output order matches the order in which convertBlockElement is called.
 */
public class ElementConverter {

    /**
     * Sizes are in twips (1/20 point, 1440 per inch). 11906 is the A4 width and 1440 a one-inch
     * margin on each side, which leaves 11906 - 2880 = 9026 twips of text width when no page
     * settings are given.
     */
    private static final int PAGE_WIDTH_A4 = 11906;
    private static final int PAGE_MARGIN = 1440;
    private static final int USABLE_WIDTH = PAGE_WIDTH_A4 - (2 * PAGE_MARGIN);

    private final XWPFDocument document;
    private final String baseUrl;
    private final CssParser cssParser;
    /**
     * Optional; while it is null, table sizing uses the A4 default width.
     */
    private CssParser.PageSettings pageSettings;
    /**
     * Non-null only while convertTable fills one cell. processElementContent and
     * processCellContent read it to add paragraphs to that cell rather than to the body, and to
     * decide whether whitespace is collapsed.
     */
    private XWPFTableCell currentCell;
    /**
     * Optional listener told about each heading as it is converted; when it is null, no entries
     * are produced.
     */
    private Consumer<HtmlToDocxConverter.TocEntry> tocEntryCallback;

    public ElementConverter(XWPFDocument document, String baseUrl, CssParser cssParser) {
        this.document = document;
        this.baseUrl = baseUrl;
        this.cssParser = cssParser;
    }

    /**
     * Takes effect for tables converted after the call, because the usable width is read again
     * each time a table is sized.
     */
    public void setPageSettings(CssParser.PageSettings pageSettings) {
        this.pageSettings = pageSettings;
    }

    private int getUsableWidth() {
        // The cast truncates the page-settings width to whole twips.
        return pageSettings != null ? (int) pageSettings.getUsableWidth() : USABLE_WIDTH;
    }

    public void setTocEntryCallback(Consumer<HtmlToDocxConverter.TocEntry> callback) {
        this.tocEntryCallback = callback;
    }

    /**
     * Converts a block-level HTML element to DOCX content.
     *
     * @param element The element to convert
     */
    public void convertBlockElement(Element element) {
        // The checks run in this order, so an element that matches more than one test takes the
        // first. Any element not matched, divs included, falls through to convertParagraph, which
        // may unwrap it again.
        if (HtmlParser.isHeading(element)) {
            convertHeading(element);
        } else if (HtmlParser.isTable(element)) {
            convertTable(element);
        } else if (HtmlParser.isList(element)) {
            convertList(element);
        } else if (element.tagName().equalsIgnoreCase("pre")) {
            convertPre(element);
        } else if (element.tagName().equalsIgnoreCase("hr")) {
            convertHorizontalRule();
        } else if (element.tagName().equalsIgnoreCase("blockquote")) {
            convertBlockquote(element);
        } else if (element.tagName().equalsIgnoreCase("img")) {
            convertImage(element);
        } else {
            convertParagraph(element);
        }
    }

    /**
     * Builds one paragraph for the heading level, styles its first run from the computed CSS, and
     * then fills it with the element's inline content. Block children inside the heading become
     * separate paragraphs after it.
     */
    private void convertHeading(Element element) {
        int level = HtmlParser.getHeadingLevel(element);
        XWPFParagraph paragraph = document.createParagraph();

        // The style id is built by concatenation, so level 3 gives "Heading3"; no style definition
        // is created here.
        String styleName = "Heading" + level;
        paragraph.setStyle(styleName);

        XWPFRun run = paragraph.createRun();

        // Uses the stylesheet rules when a CssParser was given, otherwise the
        // ComputedStyle.forElement overload without one; the same choice repeats throughout this
        // class.
        ComputedStyle computedStyle = cssParser != null
                ? ComputedStyle.forElement(element, cssParser)
                : ComputedStyle.forElement(element);
        applyComputedRunStyles(computedStyle, run);
        applyComputedParagraphStyles(computedStyle, paragraph, false);

        // Only level-2 headings get a bottom rule. Its colour comes from border-bottom-color or,
        // failing that, from the first hex-looking token of the border-bottom shorthand, so "1px
        // solid #ccc" gives "#ccc". If no colour is found, no border is drawn. The width argument
        // 2 becomes a border size of 16.
        if (level == 2) {
            String borderColor = computedStyle.get("border-bottom-color");
            if (borderColor == null) {
                String borderBottom = computedStyle.get("border-bottom");
                if (borderBottom != null) {
                    borderColor = extractColorFromBorder(borderBottom);
                }
            }
            if (borderColor != null) {
                addBottomBorder(paragraph, borderColor, 2);
            }
        }
        // Runs after the style steps, so the text is written into a run that is already styled.
        processInlineContent(element, run, true);

        // The paragraph index is looked up after the content is added, so it is the heading's
        // position among all body paragraphs at this moment. The page number is only an estimate.
        if (tocEntryCallback != null) {
            String headingText = extractHeadingText(element);
            int pageNumber = estimatePageNumber();
            int paragraphIndex = document.getParagraphs().indexOf(paragraph);
            tocEntryCallback.accept(new HtmlToDocxConverter.TocEntry(level, headingText, pageNumber, paragraphIndex));
        }
    }

    private String extractHeadingText(Element element) {
        return element.text().trim();
    }

    /**
     * Counts each body paragraph and each table row as one line and assumes 40 lines to a page.
     * For example, 85 paragraphs plus 12 rows give 97 / 40 + 1 = 3. The result is never below 1.
     */
    private int estimatePageNumber() {
        int paragraphCount = document.getParagraphs().size();
        int tableRowCount = 0;
        for (var table : document.getTables()) {
            tableRowCount += table.getRows().size();
        }
        int estimatedLines = paragraphCount + tableRowCount;
        return Math.max(1, (estimatedLines / 40) + 1);
    }

    /**
     * Handles every block that no specific converter claims. A div whose children are all blocks
     * is unwrapped: each child is converted on its own and no paragraph is made for the div. A div
     * matched by shouldFlattenDiv becomes one tight paragraph with its descendants laid inline.
     * Anything else becomes one paragraph filled by processInlineContent.
     */
    private void convertParagraph(Element element) {
        boolean isFlattenedDiv = element.tagName().equalsIgnoreCase("div") && shouldFlattenDiv(element);

        // A flattened div is never unwrapped, even when all its children are blocks.
        if (element.tagName().equalsIgnoreCase("div") && !isFlattenedDiv && hasOnlyBlockChildren(element)) {
            for (Element child : element.children()) {
                convertBlockElement(child);
            }
            return;
        }

        XWPFParagraph paragraph = document.createParagraph();

        StyleConverter.applyParagraphStyles(element, paragraph, false);

        // Zero spacing before and after, plus single line spacing, keep a flattened div from
        // adding vertical gaps around its content.
        if (isFlattenedDiv) {
            paragraph.setSpacingAfter(0);
            paragraph.setSpacingBefore(0);
            paragraph.setSpacingBetween(1.0);
        }

        XWPFRun run = paragraph.createRun();
        StyleConverter.applyRunStyles(element, run);

        if (isFlattenedDiv) {
            processDivContentInline(element, run, paragraph);
        } else {
            processInlineContent(element, run, false);
        }
    }

    /**
     * Decides by substring tests on the raw attributes, without parsing CSS or splitting class
     * tokens. A style qualifies when it contains "display:" and also "flex" or "inline-block"
     * anywhere. A class qualifies when any listed word occurs inside it, so class="arrow" matches
     * through "row" and class="sidebar-left" through "left".
     */
    private boolean shouldFlattenDiv(Element div) {
        String style = div.attr("style");
        if (style != null && !style.isEmpty()) {
            String styleLower = style.toLowerCase();
            if (styleLower.contains("display:") &&
                    (styleLower.contains("flex") || styleLower.contains("inline-block"))) {
                return true;
            }
        }

        String classAttr = div.attr("class");
        if (classAttr != null && !classAttr.isEmpty()) {
            String classLower = classAttr.toLowerCase();
            if (classLower.contains("flex") || classLower.contains("box") ||
                    classLower.contains("row") || classLower.contains("inline") ||
                    classLower.contains("left") || classLower.contains("right")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Non-blank text or any inline element child gives false; whitespace-only text and other node
     * kinds, such as comments, are ignored. An element with no child elements also gives false, so
     * an empty div still gets a paragraph of its own.
     */
    private boolean hasOnlyBlockChildren(Element element) {
        for (Node node : element.childNodes()) {
            if (node instanceof TextNode) {
                if (!((TextNode) node).text().isBlank()) {
                    return false;
                }
            } else if (node instanceof Element) {
                if (HtmlParser.isInlineElement(node)) {
                    return false;
                }
            }
        }
        return !element.children().isEmpty();
    }

    /**
     * Lays a flattened div's whole subtree into one paragraph. Text goes into the current run, br
     * adds a break, and images go into the same paragraph. Nested div, span and other inline
     * elements get a fresh run that starts from the current run's properties plus their own
     * styles. Other block elements go through convertBlockElement, which appends them to the
     * document after this paragraph, while this loop keeps writing here.
     */
    private void processDivContentInline(Element element, XWPFRun currentRun, XWPFParagraph paragraph) {
        for (Node node : element.childNodes()) {
            if (node instanceof TextNode) {
                String text = ((TextNode) node).text();
                if (!text.isEmpty()) {
                    // Each setText call adds another text element to the run, so several text
                    // nodes build up in one run in document order.
                    currentRun.setText(text);
                }
            } else if (node instanceof Element child) {
                String tagName = child.tagName().toLowerCase();

                if (tagName.equals("img")) {
                    convertImage(child, paragraph);
                    // The picture goes into a new last run, so later text continues in that run;
                    // if no picture was inserted, the previous last run is taken instead.
                    currentRun = paragraph.getRuns().get(paragraph.getRuns().size() - 1);
                } else if (tagName.equals("br")) {
                    currentRun.addBreak();
                } else if (tagName.equals("div") || tagName.equals("span")) {
                    XWPFRun childRun = createRunLike(paragraph, currentRun);
                    StyleConverter.applyRunStyles(child, childRun);
                    processDivContentInline(child, childRun, paragraph);
                    // A fresh run copying the outer run's properties takes the following siblings,
                    // so the child's own styles do not carry over to them.
                    currentRun = createRunLike(paragraph, currentRun);
                } else if (HtmlParser.isInlineElement(child)) {
                    XWPFRun childRun = createRunLike(paragraph, currentRun);
                    StyleConverter.applyRunStyles(child, childRun);
                    processDivContentInline(child, childRun, paragraph);
                    currentRun = createRunLike(paragraph, currentRun);
                } else {
                    convertBlockElement(child);
                }
            }
        }
    }

    /**
     * Adds a run to the paragraph carrying a copy of the given run's properties.
     */
    private XWPFRun createRunLike(XWPFParagraph paragraph, XWPFRun styleRun) {
        XWPFRun run = paragraph.createRun();
        // A source run without properties leaves the new run plain.
        if (styleRun.getCTR().isSetRPr()) {
            run.getCTR().setRPr(styleRun.getCTR().getRPr());
        }
        return run;
    }

    /**
     * Fills a block's paragraph from its children. Consecutive text is buffered and written to the
     * current run when an image, br, inline element, block element or the end is reached. Each
     * inline element gets its own run, styled from the parent and then the child, and a new
     * parent-styled run follows it. A block child ends the paragraph: it is converted on its own
     * and, if an inline element comes next, a fresh body paragraph is opened for the rest.
     */
    private void processInlineContent(Element parent, XWPFRun defaultRun, boolean preserveParagraph) {
        XWPFParagraph currentPara = null;
        XWPFRun currentRun = defaultRun;
        StringBuilder currentText = new StringBuilder();

        String existingText = defaultRun.getText(0);
        if (existingText != null && !existingText.isEmpty()) {
            currentText.append(existingText);
        }

        for (Node node : parent.childNodes()) {
            if (node instanceof TextNode) {
                String text = ((TextNode) node).text();
                // currentRun is null only after a block child. Non-blank text then opens a new
                // body paragraph, while blank text is only buffered.
                if (currentRun == null && !text.isBlank()) {
                    currentPara = document.createParagraph();
                    // The new paragraph takes its styles from a detached p element with no
                    // attributes, not from the parent.
                    StyleConverter.applyParagraphStyles(new Element("p"), currentPara, false);
                    currentRun = currentPara.createRun();
                }
                if (!text.isEmpty()) {
                    currentText.append(text);
                }
            } else if (node instanceof Element) {
                Element child = (Element) node;

                if (HtmlParser.isInlineElement(child)) {
                    if (child.tagName().equalsIgnoreCase("img")) {
                        if (currentText.length() > 0) {
                            currentRun.setText(currentText.toString());
                            currentText = new StringBuilder();
                        }

                        // A null currentPara means output is still going into the default run's
                        // own paragraph.
                        if (currentPara == null) {
                            currentPara = defaultRun.getParagraph();
                        }
                        convertImage(child, currentPara);
                        // A new run follows the picture, so buffered text does not join the
                        // picture run.
                        currentRun = currentPara.createRun();

                    } else if (child.tagName().equalsIgnoreCase("br")) {
                        if (currentText.length() > 0) {
                            currentRun.setText(currentText.toString());
                            currentText = new StringBuilder();
                        }
                        // After a block child with no new paragraph opened there is no run, so the
                        // break is dropped.
                        if (currentRun != null) {
                            currentRun.addBreak();
                        }

                    } else {
                        if (currentText.length() > 0) {
                            currentRun.setText(currentText.toString());
                            currentText = new StringBuilder();
                        }

                        if (currentPara == null) {
                            currentPara = defaultRun.getParagraph();
                        }

                        currentRun = currentPara.createRun();
                        // Parent styles go on first and the child's are applied over them, so the
                        // child wins where both set a property.
                        StyleConverter.applyRunStyles(parent, currentRun);
                        StyleConverter.applyRunStyles(child, currentRun);

                        // processElementContent removes this run again if it stays empty.
                        processElementContent(child, currentRun, currentPara);

                        currentRun = currentPara.createRun();
                        StyleConverter.applyRunStyles(parent, currentRun);
                    }
                } else {
                    // Pending text is written only when a run exists; otherwise it stays buffered
                    // for the next run that is created.
                    if (currentText.length() > 0 && currentRun != null) {
                        currentRun.setText(currentText.toString());
                        currentText = new StringBuilder();
                    }

                    // Clearing both makes the next inline content start a new paragraph below the
                    // block instead of returning to the paragraph above it.
                    currentPara = null;
                    currentRun = null;

                    convertBlockElement(child);
                    // Only an element sibling is checked, because getNextElementSibling skips
                    // text. A following text node on its own opens its paragraph through the
                    // null-run branch above.
                    Element nextSibling = getNextElementSibling(child);
                    if (nextSibling != null && HtmlParser.isInlineElement(nextSibling)) {
                        currentPara = document.createParagraph();
                        StyleConverter.applyParagraphStyles(new Element("p"), currentPara, false);
                        currentRun = currentPara.createRun();
                    }
                }
            }
        }

        if (currentText.length() > 0 && currentRun != null) {
            currentRun.setText(currentText.toString());
        }

        // Only the default run's paragraph is trimmed; paragraphs opened after block children are
        // left as built.
        removeTrailingEmptyRuns(defaultRun.getParagraph());
    }

    /**
     * Recursively writes an element's content into the run and paragraph the caller supplies. A br
     * flushes the text and adds a break, and an image goes into the current paragraph. An inline
     * child gets a run that merges this element's and the child's computed styles. A block child
     * opens a new paragraph, in currentCell when it is set and otherwise in the body, and writing
     * continues there. At the end, the caller's run is removed if it stayed empty and trailing
     * empty runs of the last paragraph are dropped.
     */
    private void processElementContent(Element element, XWPFRun targetRun, XWPFParagraph para) {
        XWPFRun currentRun = targetRun;
        XWPFParagraph currentPara = para;
        StringBuilder currentText = new StringBuilder();

        ComputedStyle elementStyle = cssParser != null
                ? ComputedStyle.forElement(element, cssParser)
                : ComputedStyle.forElement(element);

        String whiteSpace = elementStyle.get("white-space");
        // Any white-space value containing "pre" keeps the text as it is; this covers pre-wrap and
        // pre-line as well.
        boolean preserveNewlines = whiteSpace != null &&
                (whiteSpace.contains("pre") || whiteSpace.contains("pre-wrap") || whiteSpace.contains("pre-line"));

        for (Node node : element.childNodes()) {
            if (node instanceof TextNode) {
                String text = ((TextNode) node).text();
                if (!text.isEmpty()) {
                    // Whitespace is collapsed only inside a table cell: line breaks and runs of
                    // whitespace become one space and the ends are trimmed, so "  a\n  b " gives
                    // "a b".
                    if (currentCell != null && !preserveNewlines) {
                        text = text.replaceAll("[\\r\\n]+", " ").replaceAll("\\s+", " ");
                        text = text.trim();
                    }
                    if (!text.isEmpty()) {
                        currentText.append(text);
                    }
                }
            } else if (node instanceof Element) {
                Element child = (Element) node;

                if (child.tagName().equalsIgnoreCase("br")) {
                    if (currentText.length() > 0) {
                        currentRun.setText(currentText.toString());
                        currentText = new StringBuilder();
                    }
                    currentRun.addBreak();
                } else if (child.tagName().equalsIgnoreCase("img")) {
                    if (currentText.length() > 0) {
                        currentRun.setText(currentText.toString());
                        currentText = new StringBuilder();
                    }

                    convertImage(child, currentPara);

                    currentRun = currentPara.createRun();
                    // The run after an image gets this element's computed styles and then
                    // StyleConverter's, so the element's formatting continues past the picture.
                    applyComputedRunStyles(elementStyle, currentRun);
                    StyleConverter.applyRunStyles(element, currentRun);
                } else if (HtmlParser.isInlineElement(child)) {
                    if (currentText.length() > 0) {
                        currentRun.setText(currentText.toString());
                        currentText = new StringBuilder();
                    }

                    currentRun = currentPara.createRun();
                    ComputedStyle childComputedStyle = cssParser != null
                            ? ComputedStyle.forElement(child, cssParser)
                            : ComputedStyle.forElement(child);
                    applyMergedRunStyles(elementStyle, childComputedStyle, currentRun);
                    StyleConverter.applyRunStyles(child, currentRun);

                    processElementContent(child, currentRun, currentPara);

                    currentRun = currentPara.createRun();
                    applyComputedRunStyles(elementStyle, currentRun);
                    StyleConverter.applyRunStyles(element, currentRun);
                } else {
                    if (currentText.length() > 0) {
                        currentRun.setText(currentText.toString());
                        currentText = new StringBuilder();
                    }

                    // The following text and siblings keep writing into this new paragraph; the
                    // loop does not return to the original one.
                    currentPara = currentCell != null ? currentCell.addParagraph() : document.createParagraph();
                    currentRun = currentPara.createRun();

                    processElementContent(child, currentRun, currentPara);
                }
            }
        }

        // A run is created here only when the caller passed none.
        if (currentText.length() > 0) {
            if (currentRun == null) {
                currentRun = currentPara.createRun();
            }
            currentRun.setText(currentText.toString());
        }

        // The target run is looked up in the caller's paragraph, which can differ from currentPara
        // after a block child, so both clean-ups are needed.
        removeEmptyTargetRun(para, targetRun);
        removeTrailingEmptyRuns(currentPara);
    }

    // ==================== Table Conversion ====================

    /**
     * Converts an HTML table to DOCX table.
     *
     * @param tableElement The table element to convert
     */
    private void convertTable(Element tableElement) {
        // select finds rows at any depth, including rows of tables nested inside cells. A table
        // without rows produces no output.
        Elements rows = tableElement.select("tr");
        if (rows.isEmpty()) {
            return;
        }
        // Kept as the raw attribute text; applyCellPadding reads it as pixels when a cell has no
        // CSS padding.
        String tableCellpadding = tableElement.attr("cellpadding");

        Elements colElements = tableElement.select("col");
        double[] colWidths = parseColWidths(colElements);

        // The widest row decides: rows whose colspans are 2+1 and 1+1+1 both give 3 columns.
        int numCols = calculateActualColumnCount(rows);

        // col widths are used only when there is exactly one col per grid column; otherwise cell
        // width attributes decide.
        if (colElements.size() != numCols) {
            colWidths = null;
        }

        // These fallbacks apply when no row has any td or th cell; a table that still has no
        // columns is skipped.
        if (numCols == 0) {
            numCols = colElements.size();
        }
        if (numCols == 0) {
            Elements firstRowCells = rows.first().select("td, th");
            for (Element cell : firstRowCells) {
                numCols += parseIntAttribute(cell.attr("colspan"), 1);
            }
        }
        if (numCols == 0) {
            return;
        }

        // The table starts with one placeholder row so its properties can be set. That row is
        // removed further down, and every row is then added from the HTML.
        XWPFTable table = document.createTable(1, numCols);
        applyTableBorders(table);

        CTTblPr tblPr = table.getCTTbl().getTblPr();
        if (tblPr == null) {
            tblPr = table.getCTTbl().addNewTblPr();
        }

        // The table width is set either in pct units (fiftieths of a percent) or in dxa twips.
        // tableWidthTwips keeps the twips equivalent, which the grid columns need.
        CTTblWidth tblWidth = tblPr.isSetTblW() ? tblPr.getTblW() : tblPr.addNewTblW();
        int tableWidthTwips = 0;

        // Determine table width from HTML width attribute
        String tableWidthAttr = tableElement.attr("width");
        if (tableWidthAttr != null && !tableWidthAttr.isEmpty()) {
            // "50%" gives w = 2500 pct and, with the default 9026 usable twips, tableWidthTwips =
            // 4513.
            if (tableWidthAttr.endsWith("%")) {
                double pct = parseWidthPercent(tableWidthAttr);
                // Cap at 100% to prevent overflow
                if (pct > 100) pct = 100;
                tblWidth.setW(BigInteger.valueOf((long) (pct * 50)));
                tblWidth.setType(STTblWidth.PCT);
                tableWidthTwips = (int) (pct / 100.0 * getUsableWidth());
            } else {
                try {
                    // Plain numbers are pixels at 15 twips each: "400" gives 6000 twips, and "800"
                    // gives 12000, which is capped. Values with units, such as "400px", fail to
                    // parse and fall back to full width.
                    int pixels = Integer.parseInt(tableWidthAttr);
                    int twips = pixels * 15;
                    // Cap at usable width to prevent overflow
                    if (twips > getUsableWidth()) twips = getUsableWidth();
                    tblWidth.setW(BigInteger.valueOf(twips));
                    tblWidth.setType(STTblWidth.DXA);
                    tableWidthTwips = twips;
                } catch (NumberFormatException e) {
                    tblWidth.setW(BigInteger.valueOf(5000));
                    tblWidth.setType(STTblWidth.PCT);
                    tableWidthTwips = getUsableWidth();
                }
            }
        } else {
            // Without a width attribute the table gets 5000 pct, the full text width.
            tblWidth.setW(BigInteger.valueOf(5000));
            tblWidth.setType(STTblWidth.PCT);
            tableWidthTwips = getUsableWidth();
        }

        CTTblLayoutType tblLayout = tblPr.isSetTblLayout() ? tblPr.getTblLayout() : tblPr.addNewTblLayout();
        // Fixed layout makes Word lay out the columns from the grid and cell widths set here,
        // instead of fitting them to the content.
        tblLayout.setType(STTblLayoutType.FIXED);

        table.removeRow(0);

        // Per-row grid bookkeeping. coveredCells marks slots filled by a rowspan from a row above,
        // coveredColSpans holds how many columns that spanning cell covers, and gridColSpans holds
        // the colspan of the cell that starts at each slot.
        boolean[][] coveredCells = new boolean[rows.size()][numCols];
        int[][] coveredColSpans = new int[rows.size()][numCols];
        int[][] gridColSpans = new int[rows.size()][numCols];
        double[] columnWidths;
        int[] columnWidthCount;

        // Explicit col widths are used as they are, and columnWidthCount stays null, which turns
        // off collecting widths from the cells.
        if (colWidths != null && colWidths.length == numCols) {
            columnWidths = colWidths;
            columnWidthCount = null;
        } else {
            columnWidths = new double[numCols];
            columnWidthCount = new int[numCols];
        }

        // First pass: maps each HTML cell to its starting grid column. For rows A(rowspan=2) B C
        // and then D E, slot 0 of the second row is covered, so D starts at column 1 and E at
        // column 2.
        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
            Element rowElement = rows.get(rowIndex);
            Elements cells = rowElement.select("td, th");
            int gridCol = 0;
            for (Element cellElement : cells) {
                while (gridCol < numCols && coveredCells[rowIndex][gridCol]) {
                    int skipCols = coveredColSpans[rowIndex][gridCol];
                    gridCol += skipCols > 1 ? skipCols : 1;
                }
                // Cells beyond the grid width are ignored.
                if (gridCol >= numCols) {
                    break;
                }
                int colspan = parseIntAttribute(cellElement.attr("colspan"), 1);
                int rowspan = parseIntAttribute(cellElement.attr("rowspan"), 1);
                gridColSpans[rowIndex][gridCol] = colspan;

                // Only collect cell widths when no column widths are defined
                if (colspan == 1 && columnWidthCount != null) {
                    // Widths are read by parseWidthPercent, so "30%" and "30" both give 30; cells
                    // that span several columns are not sampled.
                    String widthAttr = cellElement.attr("width");
                    if (widthAttr != null && !widthAttr.isEmpty()) {
                        double cellWidth = parseWidthPercentage(widthAttr);
                        if (cellWidth > 0) {
                            columnWidths[gridCol] += cellWidth;
                            columnWidthCount[gridCol]++;
                        }
                    }
                }

                if (rowspan > 1) {
                    // Covering stops at the last row, so a rowspan larger than the rows left is
                    // clipped.
                    for (int r = 1; r < rowspan && rowIndex + r < rows.size(); r++) {
                        coveredCells[rowIndex + r][gridCol] = true;
                        coveredColSpans[rowIndex + r][gridCol] = colspan;
                    }
                }
                gridCol += colspan;
            }
        }

        // Only average column widths if none were explicitly defined
        if (columnWidthCount != null) {
            // Each column's width is the mean of the widths given for it: 30 in one row and 50 in
            // another give 40. Columns with no width get 0.
            for (int i = 0; i < numCols; i++) {
                if (columnWidthCount[i] > 0) {
                    columnWidths[i] = columnWidths[i] / columnWidthCount[i];
                } else {
                    columnWidths[i] = 0;
                }
            }
        }

        boolean hasExplicitWidths = false;
        for (int i = 0; i < numCols; i++) {
            if (columnWidths[i] > 0) {
                hasExplicitWidths = true;
                break;
            }
        }

        // When no width is given anywhere, every column gets 100 / numCols, for example 25 each
        // for four columns.
        if (!hasExplicitWidths) {
            double equalWidth = 100.0 / numCols;
            for (int i = 0; i < numCols; i++) {
                columnWidths[i] = equalWidth;
            }
        }

        double totalWidth = 0;
        for (int i = 0; i < numCols; i++) {
            totalWidth += columnWidths[i];
        }

        // The widths are rescaled to sum to 100, so columns of 30 and 50 become 37.5 and 62.5.
        if (totalWidth > 0 && Math.abs(totalWidth - 100.0) > 0.001) {
            for (int i = 0; i < numCols; i++) {
                columnWidths[i] = (columnWidths[i] / totalWidth) * 100.0;
            }
        }

        CTTbl ctTbl = table.getCTTbl();
        CTTblGrid tblGrid = ctTbl.getTblGrid();
        if (tblGrid == null) {
            tblGrid = ctTbl.addNewTblGrid();
        }

        // Each grid column turns its percentage of the table width into twips, with a minimum of
        // 1: 37.5% of 9026 twips gives 3385.
        for (int i = 0; i < numCols; i++) {
            CTTblGridCol gridCol = tblGrid.addNewGridCol();
            int twips = (int) Math.round((columnWidths[i] / 100.0) * tableWidthTwips);
            if (twips < 1) {
                twips = 1;
            }
            gridCol.setW(BigInteger.valueOf(twips));
        }

        // Second pass: builds each row's XML directly and attaches it with addRow. Wherever a row
        // above spans into a slot, it emits a vMerge continue cell so Word sees a full grid.
        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
            Element rowElement = rows.get(rowIndex);
            Elements cells = rowElement.select("td, th");

            CTRow ctRow = CTRow.Factory.newInstance();
            XWPFTableRow row = new XWPFTableRow(ctRow, table);

            // True for the second, fourth and later even-numbered rows, because rowIndex starts at
            // 0.
            boolean isEvenRow = (rowIndex % 2 == 1);

            int gridCol = 0;
            int cellIndex = 0;

            for (Element cellElement : cells) {
                // Covered slots before this cell become empty continuation cells. They keep the
                // spanning cell's gridSpan so the columns stay aligned.
                while (gridCol < numCols && coveredCells[rowIndex][gridCol]) {
                    CTTc ctCell = ctRow.addNewTc();
                    XWPFTableCell coveredCell = new XWPFTableCell(ctCell, row, document);

                    CTTcPr tcPr = ctCell.isSetTcPr() ? ctCell.getTcPr() : ctCell.addNewTcPr();
                    CTVMerge vMerge = tcPr.isSetVMerge() ? tcPr.getVMerge() : tcPr.addNewVMerge();
                    vMerge.setVal(STMerge.CONTINUE);

                    int coveredColSpan = coveredColSpans[rowIndex][gridCol];
                    if (coveredColSpan > 1) {
                        CTDecimalNumber gridSpan = tcPr.isSetGridSpan() ? tcPr.getGridSpan() : tcPr.addNewGridSpan();
                        gridSpan.setVal(BigInteger.valueOf(coveredColSpan));
                    }

                    if (!coveredCell.getParagraphs().isEmpty()) {
                        for (XWPFParagraph para : coveredCell.getParagraphs()) {
                            para.setAlignment(ParagraphAlignment.CENTER);
                        }
                    }

                    gridCol += coveredColSpan > 1 ? coveredColSpan : 1;
                }

                if (gridCol >= numCols) {
                    break;
                }
                int colspan = gridColSpans[rowIndex][gridCol];
                // Zero means the first pass never reached this slot, so it is treated as a single
                // column.
                if (colspan == 0) colspan = 1;
                int rowspan = parseIntAttribute(cellElement.attr("rowspan"), 1);
                boolean isHeader = cellElement.tagName().equalsIgnoreCase("th");

                CTTc ctCell = ctRow.addNewTc();
                XWPFTableCell cell = new XWPFTableCell(ctCell, row, document);

                if (colspan > 1) {
                    CTTcPr tcPr = ctCell.isSetTcPr() ? ctCell.getTcPr() : ctCell.addNewTcPr();
                    CTDecimalNumber gridSpan = tcPr.isSetGridSpan() ? tcPr.getGridSpan() : tcPr.addNewGridSpan();
                    gridSpan.setVal(BigInteger.valueOf(colspan));
                }

                // A restart value begins a vertical merge, which the continuation cells in the
                // following rows extend.
                if (rowspan > 1) {
                    CTTcPr tcPr = ctCell.isSetTcPr() ? ctCell.getTcPr() : ctCell.addNewTcPr();
                    CTVMerge vMerge = tcPr.isSetVMerge() ? tcPr.getVMerge() : tcPr.addNewVMerge();
                    vMerge.setVal(STMerge.RESTART);
                }

                applyCellStyles(cellElement, cell, isHeader, isEvenRow,tableCellpadding);

                // gridCol, not the HTML cell index, picks the column widths, so spans and covered
                // slots are taken into account.
                setCellWidth(cellElement, cell, columnWidths, gridCol, numCols);

                // The cell's first paragraph, if there is one, is removed so the paragraph added
                // below becomes the cell's first.
                if (!cell.getParagraphs().isEmpty()) {
                    cell.removeParagraph(0);
                }

                // Must be set before the content is processed and cleared afterwards, so nested
                // blocks are added to this cell and not to the document body.
                currentCell = cell;

                ComputedStyle cellComputedStyle = cssParser != null
                        ? ComputedStyle.forElement(cellElement, cssParser)
                        : ComputedStyle.forElement(cellElement);

                XWPFParagraph p = cell.addParagraph();
                applyComputedParagraphStyles(cellComputedStyle, p, true);

                String textAlign = cellComputedStyle.getTextAlign();
                if (textAlign != null) {
                    ParagraphAlignment alignment = StyleConverter.parseAlignment(textAlign);
                    if (alignment != null) {
                        p.setAlignment(alignment);
                    }
                }

                XWPFRun run = p.createRun();
                applyComputedRunStyles(cellComputedStyle, run);

                // Header cells force bold on the first run only; runs created later for inline
                // children take their styles from CSS.
                if (isHeader) {
                    run.setBold(true);
                }

                processCellContent(cellElement, p, run, cellElement);

                // Alignment is applied again to every paragraph of the cell, because block
                // children added their own paragraphs while the content was processed.
                if (textAlign != null) {
                    ParagraphAlignment alignment = StyleConverter.parseAlignment(textAlign);
                    if (alignment != null) {
                        for (XWPFParagraph para : cell.getParagraphs()) {
                            para.setAlignment(alignment);
                        }
                    }
                }

                currentCell = null;

                gridCol += colspan;
                cellIndex++;
            }

            // Slots covered after the last HTML cell still need continuation cells, or the row
            // would have too few columns.
            while (gridCol < numCols && coveredCells[rowIndex][gridCol]) {
                CTTc ctCell = ctRow.addNewTc();
                XWPFTableCell coveredCell = new XWPFTableCell(ctCell, row, document);

                CTTcPr tcPr = ctCell.isSetTcPr() ? ctCell.getTcPr() : ctCell.addNewTcPr();
                CTVMerge vMerge = tcPr.isSetVMerge() ? tcPr.getVMerge() : tcPr.addNewVMerge();
                vMerge.setVal(STMerge.CONTINUE);

                int coveredColSpan = coveredColSpans[rowIndex][gridCol];
                if (coveredColSpan > 1) {
                    CTDecimalNumber gridSpan = tcPr.isSetGridSpan() ? tcPr.getGridSpan() : tcPr.addNewGridSpan();
                    gridSpan.setVal(BigInteger.valueOf(coveredColSpan));
                }

                if (!coveredCell.getParagraphs().isEmpty()) {
                    for (XWPFParagraph para : coveredCell.getParagraphs()) {
                        para.setAlignment(ParagraphAlignment.CENTER);
                    }
                }

                gridCol += coveredColSpan > 1 ? coveredColSpan : 1;
            }

            table.addRow(row);
        }
    }

    private int calculateActualColumnCount(Elements rows) {
        // Sums each row's colspans, with missing or non-numeric values counted as 1, and keeps the
        // largest sum; slots filled by rowspans are not counted.
        int maxCols = 0;

        for (Element row : rows) {
            Elements cells = row.select("td, th");
            int rowCols = 0;

            for (Element cell : cells) {
                int colspan = parseIntAttribute(cell.attr("colspan"), 1);
                rowCols += colspan;
            }

            maxCols = Math.max(maxCols, rowCols);
        }

        return maxCols;
    }

    private double[] parseColWidths(Elements colElements) {
        // Turns col width attributes into percentages. "30%" is kept as 30, while "2*" and plain
        // numbers are relative weights, and a missing width counts as weight 1. Once any relative
        // column has been seen, every later value, percentages included, adds to the total, and
        // all non-percent entries are then rescaled by that total: "1*" and "2*" give 33.3 and
        // 66.7. Text that is not a number throws NumberFormatException to the caller.
        double[] widths = new double[colElements.size()];
        double total = 0;
        boolean hasRelative = false;

        for (int i = 0; i < colElements.size(); i++) {
            Element col = colElements.get(i);
            String widthAttr = col.attr("width");
            if (widthAttr != null && !widthAttr.isEmpty()) {
                if (widthAttr.endsWith("*")) {
                    widths[i] = Double.parseDouble(widthAttr.replace("*", ""));
                    hasRelative = true;
                } else if (widthAttr.endsWith("%")) {
                    widths[i] = Double.parseDouble(widthAttr.replace("%", ""));
                } else {
                    widths[i] = Double.parseDouble(widthAttr);
                    hasRelative = true;
                }
            } else {
                widths[i] = 1.0;
                hasRelative = true;
            }
            if (hasRelative || !widthAttr.endsWith("%")) {
                total += widths[i];
            }
        }

        if (hasRelative && total > 0) {
            for (int i = 0; i < widths.length; i++) {
                if (!colElements.get(i).attr("width").endsWith("%")) {
                    widths[i] = (widths[i] / total) * 100.0;
                }
            }
        } else if (total == 0) {
            for (int i = 0; i < widths.length; i++) {
                widths[i] = 100.0 / widths.length;
            }
        }

        return widths;
    }

    private int parseIntAttribute(String value, int defaultValue) {
        // Missing, empty or non-integer text such as "2.5" gives the default; zero and negative
        // numbers are returned unchanged.
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private double parseWidthPercentage(String widthStr) {
        return parseWidthPercent(widthStr);
    }

    private double calculateCellWidth(Element cellElement, double[] colWidths, int colIndex, int maxCols) {
        double widthPercent = 0.0;

        String widthAttr = cellElement.attr("width");
        if (widthAttr != null && !widthAttr.isEmpty()) {
            widthPercent = parseWidthPercent(widthAttr);
        }

        if (widthPercent <= 0.0 && colWidths != null && colIndex < colWidths.length) {
            widthPercent = colWidths[colIndex];
            int colspan = parseIntAttribute(cellElement.attr("colspan"), 1);
            if (colspan > 1) {
                for (int i = 1; i < colspan && colIndex + i < colWidths.length; i++) {
                    widthPercent += colWidths[colIndex + i];
                }
            }
        }

        if (widthPercent <= 0.0) {
            int colspan = parseIntAttribute(cellElement.attr("colspan"), 1);
            widthPercent = (100.0 / maxCols) * colspan;
        }

        return widthPercent;
    }

    private void setCellWidth(Element cellElement, XWPFTableCell cell, double[] colWidths, int colIndex, int maxCols) {
        // Widths are taken, in order, from the grid column widths summed over the colspan, then
        // from the cell's own width attribute, then from an equal share of 100 per spanned column.
        // The result is written as pct in fiftieths of a percent, so a cell spanning two 25%
        // columns gets 50 * 50 = 2500.
        int colspan = parseIntAttribute(cellElement.attr("colspan"), 1);
        double widthPercent = 0.0;

        if (colWidths != null && colIndex < colWidths.length) {
            widthPercent = colWidths[colIndex];
            for (int i = 1; i < colspan && colIndex + i < colWidths.length; i++) {
                widthPercent += colWidths[colIndex + i];
            }
        }

        if (widthPercent <= 0.0) {
            String widthAttr = cellElement.attr("width");
            if (widthAttr != null && !widthAttr.isEmpty()) {
                widthPercent = parseWidthPercent(widthAttr);
            }
        }

        if (widthPercent <= 0.0) {
            widthPercent = (100.0 / maxCols) * colspan;
        }

        CTTcPr tcPr = cell.getCTTc().isSetTcPr() ? cell.getCTTc().getTcPr() : cell.getCTTc().addNewTcPr();
        CTTblWidth tblWidth = tcPr.isSetTcW() ? tcPr.getTcW() : tcPr.addNewTcW();
        tblWidth.setW(BigInteger.valueOf((long) (widthPercent * 50)));
        tblWidth.setType(STTblWidth.PCT);
    }

    private double parseWidthPercent(String widthStr) {
        // Returns the number in a width string, with or without a trailing %. Anything else,
        // including "200px", gives 0, which callers treat as no width.
        if (widthStr == null || widthStr.isEmpty()) {
            return 0.0;
        }

        widthStr = widthStr.trim().toLowerCase();

        if (widthStr.endsWith("%")) {
            try {
                return Double.parseDouble(widthStr.replace("%", ""));
            } catch (NumberFormatException e) {
                return 0.0;
            }
        }

        try {
            return Double.parseDouble(widthStr);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    private void applyTableBorders(XWPFTable table) {
        // Sets the four outer edges and both inner grid lines to single lines of size 4, in
        // eighths of a point, which is half a point.
        CTTblPr tblPr = table.getCTTbl().getTblPr();
        if (tblPr == null) {
            tblPr = table.getCTTbl().addNewTblPr();
        }
        CTTblBorders borders = tblPr.isSetTblBorders() ? tblPr.getTblBorders() : tblPr.addNewTblBorders();

        STBorder.Enum borderType = STBorder.SINGLE;

        CTBorder border = CTBorder.Factory.newInstance();
        border.setVal(borderType);
        border.setSz(BigInteger.valueOf(4));
        borders.setTop(border);
        borders.setBottom(border);
        borders.setLeft(border);
        borders.setRight(border);
        borders.setInsideH(border);
        borders.setInsideV(border);
    }

    private void applyCellStyles(Element cellElement, XWPFTableCell cell, boolean isHeader, boolean isEvenRow, String tableCellpadding) {
        // Applies the background, vertical alignment and margins to the cell properties. The HTML
        // valign attribute wins over CSS vertical-align.
        ComputedStyle computedStyle = cssParser != null
                ? ComputedStyle.forElement(cellElement, cssParser)
                : ComputedStyle.forElement(cellElement);

        String bgColor = computedStyle.getBackgroundColor();
        if (bgColor != null) {
            // cssColorToHex returns null for colours it cannot read, and then no shading is set.
            String cellColor = cssColorToHex(bgColor);
            if (cellColor != null) {
                cell.setColor(cellColor);
            }
        }

        String vAlign = cellElement.attr("valign");
        if (vAlign != null && !vAlign.isEmpty()) {
            setCellVerticalAlignment(cell, vAlign);
        } else {
            vAlign = computedStyle.getVerticalAlign();
            if (vAlign != null) {
                setCellVerticalAlignment(cell, vAlign);
            }
        }

        applyCellPadding(cell, computedStyle,tableCellpadding);
    }
    private void applyCellPadding(XWPFTableCell cell, ComputedStyle computedStyle) {
        applyCellPadding(cell, computedStyle, null);
    }

    private void applyCellPadding(XWPFTableCell cell, ComputedStyle computedStyle,String tableCellpadding ) {
        // Writes the cell margins in twips. Longhand padding sides are read first. The shorthand
        // is used only when padding-top is absent and has one, two or four values, so "4px 8px"
        // gives 60 top and bottom and 120 left and right. If padding-top is still unset, the
        // table's cellpadding applies to all four sides as pixels: "5" gives 75 twips each. Sides
        // left null are not written.
        CTTcPr tcPr = cell.getCTTc().isSetTcPr() ? cell.getCTTc().getTcPr() : cell.getCTTc().addNewTcPr();
        CTTcMar cellMar = tcPr.isSetTcMar() ? tcPr.getTcMar() : tcPr.addNewTcMar();

        Map<String, String> styles = computedStyle.getAllStyles();

        String paddingTop = styles.get("padding-top");
        String paddingBottom = styles.get("padding-bottom");
        String paddingLeft = styles.get("padding-left");
        String paddingRight = styles.get("padding-right");

        String padding = styles.get("padding");
        if (padding != null && paddingTop == null) {
            String[] paddings = padding.split("\\s+");
            if (paddings.length == 1) {
                paddingTop = paddingRight = paddingBottom = paddingLeft = paddings[0];
            } else if (paddings.length == 2) {
                paddingTop = paddingBottom = paddings[0];
                paddingLeft = paddingRight = paddings[1];
            } else if (paddings.length == 4) {
                paddingTop = paddings[0];
                paddingRight = paddings[1];
                paddingBottom = paddings[2];
                paddingLeft = paddings[3];
            }
        }

        if (paddingTop == null && tableCellpadding != null && !tableCellpadding.isEmpty()) {
            paddingTop = paddingRight = paddingBottom = paddingLeft = tableCellpadding + "px";
        }
        if (paddingTop != null) {
            CTTblWidth top = cellMar.isSetTop() ? cellMar.getTop() : cellMar.addNewTop();
            top.setW(BigInteger.valueOf(parseSizeToTwips(paddingTop)));
            top.setType(STTblWidth.DXA);
        }

        if (paddingBottom != null) {
            CTTblWidth bottom = cellMar.isSetBottom() ? cellMar.getBottom() : cellMar.addNewBottom();
            bottom.setW(BigInteger.valueOf(parseSizeToTwips(paddingBottom)));
            bottom.setType(STTblWidth.DXA);
        }

        if (paddingLeft != null) {
            CTTblWidth left = cellMar.isSetLeft() ? cellMar.getLeft() : cellMar.addNewLeft();
            left.setW(BigInteger.valueOf(parseSizeToTwips(paddingLeft)));
            left.setType(STTblWidth.DXA);
        }

        if (paddingRight != null) {
            CTTblWidth right = cellMar.isSetRight() ? cellMar.getRight() : cellMar.addNewRight();
            right.setW(BigInteger.valueOf(parseSizeToTwips(paddingRight)));
            right.setType(STTblWidth.DXA);
        }
    }
    /**
     * Helper to convert "0.25in" to twips (int)
     */
    private int twipsFromInch(String inchStr) {
        try {
            String cleaned = inchStr.replace("in", "").trim();
            double inches = Double.parseDouble(cleaned);
            return (int) Math.round(inches * 1440.0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    /**
     * Helper to parse "20px" or "0.5in" into Twips (int) for padding
     */
    private int parseSizeToTwips(String sizeStr) {
        // Empty or unparsable input gives 0 twips, which becomes a zero margin.
        if (sizeStr == null || sizeStr.isEmpty()) return 0;

        sizeStr = sizeStr.trim().toLowerCase();
        try {
            double value;
            double multiplier; // To convert unit to Twips

            // Units are checked in this order, so "2.5mm" reaches the mm branch (142 twips), "10%"
            // gives 500, and "8" with no unit is read as 8 px, which is 120 twips.
            if (sizeStr.endsWith("px")) {
                value = Double.parseDouble(sizeStr.replace("px", ""));
                multiplier = 15.0;
            } else if (sizeStr.endsWith("pt")) {
                value = Double.parseDouble(sizeStr.replace("pt", ""));
                multiplier = 20.0; // 1pt = 20twips
            } else if (sizeStr.endsWith("em") && !sizeStr.endsWith("rem")) {
                // Estimate: 1em (at 12pt font) = 240 twips
                value = Double.parseDouble(sizeStr.replace("em", ""));
                multiplier = 240.0;
            } else if (sizeStr.endsWith("rem")) {
                // Estimate: 1rem (at 12pt font) = 240 twips
                value = Double.parseDouble(sizeStr.replace("rem", ""));
                multiplier = 240.0;
            } else if (sizeStr.endsWith("in")) {
                value = Double.parseDouble(sizeStr.replace("in", ""));
                multiplier = 1440.0; // 1in = 1440twips
            } else if (sizeStr.endsWith("cm")) {
                value = Double.parseDouble(sizeStr.replace("cm", ""));
                multiplier = 567.0; // ~1cm = 567twips
            } else if (sizeStr.endsWith("mm")) {
                value = Double.parseDouble(sizeStr.replace("mm", ""));
                multiplier = 56.7; // ~1mm = 56.7twips
            } else if (sizeStr.endsWith("%")) {
                value = Double.parseDouble(sizeStr.replace("%", ""));
                multiplier = 50.0;
            } else {
                // Assume raw number is Pixels
                value = Double.parseDouble(sizeStr);
                multiplier = 15.0;
            }
            return (int) Math.round(value * multiplier);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void applyCellParagraphAlignment(Element cellElement, XWPFTableCell cell, ComputedStyle computedStyle) {
        String textAlign = cellElement.attr("align");
        if (textAlign == null || textAlign.isEmpty()) {
            textAlign = computedStyle.getTextAlign();
        }
        if (textAlign != null) {
            ParagraphAlignment alignment = StyleConverter.parseAlignment(textAlign);
            if (alignment != null) {
                for (XWPFParagraph p : cell.getParagraphs()) {
                    p.setAlignment(alignment);
                }
            }
        }
    }

    // ==================== Style Application ====================

    private void applyComputedParagraphStyles(ComputedStyle computedStyle, XWPFParagraph paragraph, boolean inTableCell) {
        // Sets alignment, line spacing and first-line indent from the computed CSS. A line-height
        // value goes through setLineSpacing. Without one, a default is written only if the
        // paragraph has no line spacing yet: 240 (single) in table cells and 360 (one and a half
        // lines) elsewhere, both in 240ths of a line under the auto rule.
        String textAlign = computedStyle.getTextAlign();
        if (textAlign != null) {
            ParagraphAlignment alignment = StyleConverter.parseAlignment(textAlign);
            if (alignment != null) {
                paragraph.setAlignment(alignment);
            }
        }

        String lineHeight = computedStyle.getLineHeight();

        CTPPr pPr = paragraph.getCTP().getPPr();
        if (pPr == null) {
            pPr = paragraph.getCTP().addNewPPr();
        }
        CTSpacing spacing = pPr.isSetSpacing() ? pPr.getSpacing() : pPr.addNewSpacing();

        if (lineHeight != null) {
            setLineSpacing(paragraph, lineHeight);
        } else if (!spacing.isSetLine()) {
            if (inTableCell) {
                spacing.setLine(new BigInteger("240"));
            } else {
                spacing.setLine(new BigInteger("360"));
            }
            spacing.setLineRule(STLineSpacingRule.AUTO);
        }

        // text-indent is read only in inches or pixels, matched by substring: "0.5in" gives 720
        // twips and "20px" gives 20 * 20 / 1.333 = 300. Other units and unparsable numbers leave
        // the indent unchanged.
        String textIndent = computedStyle.get("text-indent");
        if (textIndent != null) {
            CTInd ind = pPr.isSetInd() ? pPr.getInd() : pPr.addNewInd();
            try {
                if (textIndent.contains("in")) {
                    ind.setFirstLine(BigInteger.valueOf((long) (Double.parseDouble(textIndent.replace("in", "").trim()) * 1440)));
                } else if (textIndent.contains("px")) {
                    double px = Double.parseDouble(textIndent.replace("px", "").trim());
                    ind.setFirstLine(BigInteger.valueOf((long) (px * 20 / 1.333)));
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    private void applyComputedRunStyles(ComputedStyle computedStyle, XWPFRun run) {
        // Bold is switched on or off only when a font-weight is present, so an explicit normal
        // weight can turn bold off. Italic, underline and strike-through are only ever turned on.
        // Colour and background go through hexToWordColor and are skipped when it returns null.
        // vertical-align super or sub sets superscript or subscript; any other value leaves the
        // run alone.
        if (computedStyle.hasFontWeight()) {
            if (computedStyle.isBold()) {
                run.setBold(true);
            } else if (computedStyle.isFontWeightNormal()) {
                run.setBold(false);
            }
        }
        if (computedStyle.isItalic()) {
            run.setItalic(true);
        }
        if (computedStyle.isUnderline()) {
            run.setUnderline(UnderlinePatterns.SINGLE);
        }

        String fontFamily = computedStyle.getFontFamily();
        if (fontFamily != null) {
            run.setFontFamily(fontFamily);
        }

        String fontSize = computedStyle.getFontSize();
        if (fontSize != null) {
            Integer size = parseFontSize(fontSize);
            if (size != null) {
                run.setFontSize(size);
            }
        }

        String color = computedStyle.getColor();
        if (color != null) {
            setRunColor(run, hexToWordColor(color));
        }

        String bgColor = computedStyle.getBackgroundColor();
        if (bgColor != null) {
            applyRunShading(run, hexToWordColor(bgColor));
        }

        String vAlign = computedStyle.getVerticalAlign();
        if ("super".equals(vAlign)) {
            run.setSubscript(VerticalAlign.SUPERSCRIPT);
        } else if ("sub".equals(vAlign)) {
            run.setSubscript(VerticalAlign.SUBSCRIPT);
        }

        if (computedStyle.isLineThrough()) {
            run.setStrikeThrough(true);
        }
    }

    private Integer parseFontSize(String fontSizeStr) {
        // Converts a CSS size to whole points, rounding half up: 16px gives 12, 13px gives 9.75
        // and so 10, 1.5em gives 18, and 150% gives 18. A bare number is taken as points, and
        // relative units assume a 12-point base. Unparsable text returns null, and the run keeps
        // its size.
        if (fontSizeStr == null || fontSizeStr.trim().isEmpty()) {
            return null;
        }

        fontSizeStr = fontSizeStr.trim().toLowerCase();

        try {
            double value;
            if (fontSizeStr.endsWith("px")) {
                value = Double.parseDouble(fontSizeStr.replace("px", "").trim()) * 0.75;
            } else if (fontSizeStr.endsWith("pt")) {
                value = Double.parseDouble(fontSizeStr.replace("pt", "").trim());
            } else if (fontSizeStr.endsWith("em")) {
                value = Double.parseDouble(fontSizeStr.replace("em", "").trim());
                value *= 12;
            } else if (fontSizeStr.endsWith("%")) {
                value = Double.parseDouble(fontSizeStr.replace("%", "").trim());
                value = (value / 100.0) * 12;
            } else {
                value = Double.parseDouble(fontSizeStr);
            }

            return (int) Math.round(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String hexToWordColor(String hex) {
        // Normalises a CSS colour to six hex digits without #, or returns null. rgb() and rgba()
        // values go through rgbToHexFormat first. Text made only of hex digits is taken as hex;
        // other text is looked up in the named-colour table. Three digits are doubled, so "#fa0"
        // gives "ffaa00"; any other length gives null. Letter case is kept as written.
        String rgbHex = rgbToHexFormat(hex);
        if (rgbHex != null) {
            hex = rgbHex;
        }
        hex = hex.replace("#", "").trim();

        if (!hex.matches("[0-9a-fA-F]+")) {
            String namedColorHex = namedColorToHex(hex);
            if (namedColorHex == null) {
                return null;
            }
            hex = namedColorHex;
        }

        if (hex.length() == 6) {
            return hex;
        } else if (hex.length() == 3) {
            String r = hex.substring(0, 1);
            String g = hex.substring(1, 2);
            String b = hex.substring(2, 3);
            return r + r + g + g + b + b;
        }

        return null;
    }

    private String namedColorToHex(String colorName) {
        // The lookup ignores case; names outside this table, including "transparent", give null.
        if (colorName == null || colorName.isEmpty()) {
            return null;
        }

        return switch (colorName.toLowerCase()) {
            case "red" -> "ff0000";
            case "green" -> "008000";
            case "blue" -> "0000ff";
            case "yellow" -> "ffff00";
            case "cyan" -> "00ffff";
            case "magenta" -> "ff00ff";
            case "white" -> "ffffff";
            case "black" -> "000000";
            case "gray", "grey" -> "808080";
            case "orange" -> "ffa500";
            case "purple" -> "800080";
            case "pink" -> "ffc0cb";
            case "brown" -> "a52a2a";
            case "lightgray", "lightgrey" -> "d3d3d3";
            case "darkgray", "darkgrey" -> "a9a9a9";
            case "lime" -> "00ff00";
            case "navy" -> "000080";
            case "teal" -> "008080";
            case "olive" -> "808000";
            case "maroon" -> "800000";
            case "aqua" -> "00ffff";
            case "silver" -> "c0c0c0";
            case "gold" -> "ffd700";
            default -> null;
        };
    }

    private void setRunColor(XWPFRun run, String colorHex) {
        // A null colour, which hexToWordColor returns for unreadable values, leaves the run colour
        // unchanged.
        if (colorHex != null) {
            run.setColor(colorHex);
        }
    }

    private void applyRunShading(XWPFRun run, String colorHex) {
        // Only the fill of the run's first shading element is set; a null colour leaves the run
        // unchanged.
        if (colorHex == null) {
            return;
        }
        CTRPr rPr = run.getCTR().isSetRPr() ? run.getCTR().getRPr() : run.getCTR().addNewRPr();
        CTShd shading = rPr.sizeOfShdArray() > 0 ? rPr.getShdArray(0) : rPr.addNewShd();
        shading.setFill(colorHex);
    }

    private void setLineSpacing(XWPFParagraph paragraph, String lineHeight) {
        // Turns line-height into an auto line spacing in 240ths of a line, clamped to 120..480
        // (half to double spacing). Each unit is first reduced to a multiple, so 24px / 16, 18pt /
        // 12 and 150% all give 1.5, which becomes 360. A bare number above 10 is read as a
        // percentage, so 150 also gives 360. Unparsable values leave the paragraph unchanged.
        try {
            String cleanValue = lineHeight.trim();

            double value;
            if (cleanValue.endsWith("in")) {
                double inches = Double.parseDouble(cleanValue.replace("in", "").trim());
                value = inches / 0.167;
            } else if (cleanValue.endsWith("px")) {
                double px = Double.parseDouble(cleanValue.replace("px", "").trim());
                value = px / 16;
            } else if (cleanValue.endsWith("pt")) {
                double pt = Double.parseDouble(cleanValue.replace("pt", "").trim());
                value = pt / 12;
            } else if (cleanValue.endsWith("%")) {
                value = Double.parseDouble(cleanValue.replace("%", "").trim()) / 100.0;
            } else {
                value = Double.parseDouble(cleanValue);
                if (value > 10) {
                    value = value / 100.0;
                }
            }

            int twips = (int) Math.round(value * 240);

            if (twips < 120) twips = 120;
            if (twips > 480) twips = 480;

            CTPPr pPr = paragraph.getCTP().getPPr();
            if (pPr == null) {
                pPr = paragraph.getCTP().addNewPPr();
            }
            CTSpacing spacing = pPr.isSetSpacing() ? pPr.getSpacing() : pPr.addNewSpacing();

            spacing.setLine(new BigInteger(String.valueOf(twips)));
            spacing.setLineRule(STLineSpacingRule.AUTO);

        } catch (NumberFormatException e) {
        }
    }

    private void setCellVerticalAlignment(XWPFTableCell cell, String vAlign) {
        // Matching ignores case. Values other than top, middle, center and bottom, such as
        // baseline, fall back to top.
        CTTcPr tcPr = cell.getCTTc().isSetTcPr() ? cell.getCTTc().getTcPr() : cell.getCTTc().addNewTcPr();
        CTVerticalJc vJc = tcPr.isSetVAlign() ? tcPr.getVAlign() : tcPr.addNewVAlign();

        switch (vAlign.toLowerCase()) {
            case "top":
                vJc.setVal(STVerticalJc.TOP);
                break;
            case "middle":
            case "center":
                vJc.setVal(STVerticalJc.CENTER);
                break;
            case "bottom":
                vJc.setVal(STVerticalJc.BOTTOM);
                break;
            default:
                vJc.setVal(STVerticalJc.TOP);
        }
    }

    // ==================== List Conversion ====================

    private void convertList(Element listElement) {
        // Writes one paragraph for each direct li child. The nesting depth is the number of list
        // ancestors, and each level indents 360 twips, so a top-level list sits at 360 and a list
        // inside it at 720. Unordered items start with a bullet and a space; ordered items start
        // with their position, such as "3. " for the third, and numbering starts at 1 in every
        // list.
        String tagName = listElement.tagName().toLowerCase();
        // "> li" selects only direct li children, so the items of nested lists are left to their
        // own convertList call.
        Elements items = listElement.select("> li");
        int depth = 0;
        for (Element ancestor : listElement.parents()) {
            if (HtmlParser.isList(ancestor)) {
                depth++;
            }
        }

        String bulletChar = tagName.equals("ul") ? "\u2022" : null;

        for (int i = 0; i < items.size(); i++) {
            Element item = items.get(i);
            XWPFParagraph paragraph = document.createParagraph();

            paragraph.setIndentationLeft(360 * (depth + 1));

            StyleConverter.applyParagraphStyles(item, paragraph, false);

            XWPFRun run = paragraph.createRun();

            if (tagName.equals("ul")) {
                run.setText(bulletChar + " ");
            } else {
                run.setText((i + 1) + ". ");
            }

            // The marker stays in the first run, and the item's leading text is added to that same
            // run after it.
            processListItemContent(item, paragraph, run);
        }
    }

    private void processListItemContent(Element item, XWPFParagraph paragraph, XWPFRun defaultRun) {
        // Fills one list item's paragraph. Inline children are handled as in processInlineContent,
        // but their runs get only the child's own styles, not the parent's. A nested list is
        // converted at once, so its paragraphs follow this one in the document. Other block
        // children are written inline into this same paragraph through processElementContent.
        XWPFRun currentRun = defaultRun;
        StringBuilder currentText = new StringBuilder();

        for (Node node : item.childNodes()) {
            if (node instanceof TextNode) {
                String text = ((TextNode) node).text();
                if (!text.isEmpty()) {
                    currentText.append(text);
                }
            } else if (node instanceof Element) {
                Element child = (Element) node;

                if (HtmlParser.isInlineElement(child)) {
                    if (child.tagName().equalsIgnoreCase("img")) {
                        if (currentText.length() > 0) {
                            currentRun.setText(currentText.toString());
                            currentText = new StringBuilder();
                        }
                        convertImage(child, paragraph);
                        currentRun = paragraph.createRun();
                    } else if (child.tagName().equalsIgnoreCase("br")) {
                        if (currentText.length() > 0) {
                            currentRun.setText(currentText.toString());
                            currentText = new StringBuilder();
                        }
                        currentRun.addBreak();
                    } else {
                        if (currentText.length() > 0) {
                            currentRun.setText(currentText.toString());
                            currentText = new StringBuilder();
                        }

                        currentRun = paragraph.createRun();
                        StyleConverter.applyRunStyles(child, currentRun);

                        processElementContent(child, currentRun, paragraph);
                        currentRun = paragraph.createRun();
                    }
                } else {
                    if (currentText.length() > 0) {
                        currentRun.setText(currentText.toString());
                        currentText = new StringBuilder();
                    }

                    if (HtmlParser.isList(child)) {
                        convertList(child);
                    } else {
                        currentRun = paragraph.createRun();
                        processElementContent(child, currentRun, paragraph);
                        currentRun = paragraph.createRun();
                    }
                }
            }
        }

        if (currentText.length() > 0) {
            currentRun.setText(currentText.toString());
        }
        removeTrailingEmptyRuns(paragraph);
    }

    // ==================== Table Cell Content ====================

    private void processCellContent(Element cellElement, XWPFParagraph paragraph, XWPFRun defaultRun, Element styleParent) {
        // Fills a table cell, starting from paragraph p and its first run. Text is
        // whitespace-collapsed unless the cell's white-space keeps it, and inline children get
        // merged parent and child styles. Each block child gets its own paragraph, except that the
        // first block reuses the starting paragraph while it holds no text, so <td><p>x</p></td>
        // yields one paragraph. If the starting paragraph ends up empty while the cell has others,
        // it is removed.
        XWPFRun currentRun = defaultRun;
        StringBuilder currentText = new StringBuilder();
        boolean paragraphReused = false;

        // styleParent supplies the inherited formatting; convertTable passes the cell element
        // itself.
        ComputedStyle parentComputedStyle = cssParser != null
                ? ComputedStyle.forElement(styleParent, cssParser)
                : ComputedStyle.forElement(styleParent);

        String whiteSpace = parentComputedStyle.get("white-space");
        boolean preserveNewlines = whiteSpace != null &&
                (whiteSpace.contains("pre") || whiteSpace.contains("pre-wrap") || whiteSpace.contains("pre-line"));

        for (Node node : cellElement.childNodes()) {
            if (node instanceof TextNode) {
                String text = ((TextNode) node).text();
                if (!text.isEmpty()) {
                    if (!preserveNewlines) {
                        text = text.replaceAll("[\\r\\n]+", " ").replaceAll("\\s+", " ");
                        text = text.trim();
                    }
                    if (!text.isEmpty()) {
                        currentText.append(text);
                    }
                }
            } else if (node instanceof Element) {
                Element child = (Element) node;

                if (HtmlParser.isInlineElement(child)) {
                    if (child.tagName().equalsIgnoreCase("img")) {
                        if (currentText.length() > 0) {
                            if (currentRun == null) {
                                currentRun = paragraph.createRun();
                            }
                            currentRun.setText(currentText.toString());
                            currentText = new StringBuilder();
                        }
                        convertImage(child, paragraph);
                        currentRun = paragraph.createRun();
                        // After an image, the next run starts again from the cell's computed
                        // styles.
                        applyComputedRunStyles(parentComputedStyle, currentRun);
                    } else if (child.tagName().equalsIgnoreCase("br")) {
                        // Runs are created on demand, because currentRun is null after a block
                        // child.
                        if (currentRun == null) {
                            currentRun = paragraph.createRun();
                        }
                        if (currentText.length() > 0) {
                            currentRun.setText(currentText.toString());
                            currentText = new StringBuilder();
                        }
                        currentRun.addBreak();
                    } else {
                        if (currentText.length() > 0) {
                            if (currentRun == null) {
                                currentRun = paragraph.createRun();
                            }
                            currentRun.setText(currentText.toString());
                            currentText = new StringBuilder();
                        }

                        ComputedStyle childComputedStyle = cssParser != null
                                ? ComputedStyle.forElement(child, cssParser)
                                : ComputedStyle.forElement(child);

                        currentRun = paragraph.createRun();
                        applyMergedRunStyles(parentComputedStyle, childComputedStyle, currentRun);

                        processElementContent(child, currentRun, paragraph);

                        currentRun = paragraph.createRun();
                        applyComputedRunStyles(parentComputedStyle, currentRun);
                    }
                } else {
                    if (currentText.length() > 0) {
                        if (currentRun == null) {
                            currentRun = paragraph.createRun();
                        }
                        currentRun.setText(currentText.toString());
                        currentText = new StringBuilder();
                    }

                    XWPFParagraph newPara;

                    boolean hasEmptyRunsOnly = true;
                    for (XWPFRun r : paragraph.getRuns()) {
                        String runText = r.getText(0);
                        if (runText != null && !runText.isEmpty()) {
                            hasEmptyRunsOnly = false;
                            break;
                        }
                    }

                    // A new paragraph is added to the cell once the starting paragraph has real
                    // text or has already been reused. Otherwise its empty runs are cleared and
                    // the starting paragraph is taken over.
                    if ((!paragraph.getRuns().isEmpty() && !hasEmptyRunsOnly) || currentText.length() != 0 || paragraphReused) {
                        newPara = currentCell != null ? currentCell.addParagraph() : document.createParagraph();
                    } else {
                        newPara = paragraph;
                        paragraphReused = true;
                        for (int i = newPara.getRuns().size() - 1; i >= 0; i--) {
                            newPara.removeRun(i);
                        }
                    }

                    ComputedStyle blockComputedStyle = cssParser != null
                            ? ComputedStyle.forElement(child, cssParser)
                            : ComputedStyle.forElement(child);

                    // A block uses its own alignment and falls back to the cell's text-align, so a
                    // centred cell also centres its block paragraphs.
                    applyComputedParagraphStyles(blockComputedStyle, newPara, currentCell != null);

                    if (blockComputedStyle.getTextAlign() == null) {
                        String parentTextAlign = parentComputedStyle.getTextAlign();
                        if (parentTextAlign != null) {
                            ParagraphAlignment alignment = StyleConverter.parseAlignment(parentTextAlign);
                            if (alignment != null) {
                                newPara.setAlignment(alignment);
                            }
                        }
                    }

                    XWPFRun newRun = newPara.createRun();
                    // The block's first run starts from the cell's computed run styles, so the
                    // cell's colour and font carry into it.
                    applyComputedRunStyles(parentComputedStyle, newRun);
                    processElementContent(child, newRun, newPara);

                    currentRun = null;
                }
            }
        }

        if (currentText.length() > 0) {
            if (currentRun == null) {
                currentRun = paragraph.createRun();
            }
            currentRun.setText(currentText.toString());
        }

        removeTrailingEmptyRuns(paragraph);

        // Removal happens only when more than one paragraph exists, since a Word cell needs at
        // least one paragraph.
        if (currentCell != null && isParagraphEffectivelyEmpty(paragraph)) {
            List<XWPFParagraph> cellParagraphs = currentCell.getParagraphs();
            if (cellParagraphs.size() > 1) {
                for (int i = 0; i < cellParagraphs.size(); i++) {
                    if (cellParagraphs.get(i) == paragraph) {
                        currentCell.removeParagraph(i);
                        break;
                    }
                }
            }
        }
    }

    private void applyMergedRunStyles(ComputedStyle parentStyle, ComputedStyle childStyle, XWPFRun run) {
        // Child values win over parent values for font, size, colours and vertical alignment.
        // Bold, italic, underline and strike-through are on if either style has them. Nothing here
        // turns a property off.
        String fontFamily = childStyle.getFontFamily();
        if (fontFamily == null) {
            fontFamily = parentStyle.getFontFamily();
        }
        if (fontFamily != null) {
            run.setFontFamily(fontFamily);
        }

        String fontSize = childStyle.getFontSize();
        if (fontSize == null) {
            fontSize = parentStyle.getFontSize();
        }
        if (fontSize != null) {
            Integer size = parseFontSize(fontSize);
            if (size != null) {
                run.setFontSize(size);
            }
        }

        String color = childStyle.getColor();
        if (color != null) {
            setRunColor(run, hexToWordColor(color));
        } else if ((color = parentStyle.getColor()) != null) {
            setRunColor(run, hexToWordColor(color));
        }

        String bgColor = childStyle.getBackgroundColor();
        if (bgColor != null) {
            applyRunShading(run, hexToWordColor(bgColor));
        } else if ((bgColor = parentStyle.getBackgroundColor()) != null) {
            applyRunShading(run, hexToWordColor(bgColor));
        }

        if (childStyle.isBold()) {
            run.setBold(true);
        } else if (parentStyle.isBold()) {
            run.setBold(true);
        }

        if (childStyle.isItalic()) {
            run.setItalic(true);
        } else if (parentStyle.isItalic()) {
            run.setItalic(true);
        }

        if (childStyle.isUnderline()) {
            run.setUnderline(UnderlinePatterns.SINGLE);
        } else if (parentStyle.isUnderline()) {
            run.setUnderline(UnderlinePatterns.SINGLE);
        }

        if (childStyle.isLineThrough()) {
            run.setStrikeThrough(true);
        } else if (parentStyle.isLineThrough()) {
            run.setStrikeThrough(true);
        }

        String vAlign = childStyle.getVerticalAlign();
        if (vAlign == null) {
            vAlign = parentStyle.getVerticalAlign();
        }
        if ("super".equals(vAlign)) {
            run.setSubscript(VerticalAlign.SUPERSCRIPT);
        } else if ("sub".equals(vAlign)) {
            run.setSubscript(VerticalAlign.SUBSCRIPT);
        }
    }

    // ==================== Special Elements ====================

    private void convertPre(Element preElement) {
        // Builds one monospaced paragraph from the pre element's full text and keeps its line
        // breaks. Background and left border are read from the inline style attribute only, not
        // from stylesheets.
        XWPFParagraph paragraph = document.createParagraph();

        StyleConverter.applyParagraphStyles(preElement, paragraph, false);

        String style = preElement.attr("style");

        String bgColor = StyleConverter.extractStyleValue(style, "background-color");
        if (bgColor != null) {
            applyParagraphShading(paragraph, cssColorToHex(bgColor));
        }

        String borderLeft = StyleConverter.extractStyleValue(style, "border-left");
        // A solid border-left takes its colour from the first token that starts with # or is made
        // of 3 to 6 hex characters. Other border styles use border-left-color instead. The width 4
        // becomes a border size of 32.
        if (borderLeft != null && borderLeft.contains("solid")) {
            String[] parts = borderLeft.split("\\s+");
            for (String part : parts) {
                if (part.startsWith("#") || part.matches("[0-9a-fA-F]{3,6}")) {
                    addLeftBorder(paragraph, part, 4);
                    break;
                }
            }
        } else if (borderLeft != null) {
            String borderColor = StyleConverter.extractStyleValue(style, "border-left-color");
            if (borderColor != null) {
                addLeftBorder(paragraph, borderColor, 4);
            }
        }

        paragraph.setSpacingBefore(100);
        paragraph.setSpacingAfter(100);

        String text = preElement.wholeText();
        XWPFRun run = paragraph.createRun();
        run.setFontFamily("Courier New");
        // Each setText call adds a new text element after the preceding break, so lines and breaks
        // alternate: "a\r\nb" gives a, break, b.
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                run.addBreak();
            }
            run.setText(lines[i]);
        }
        run.setFontSize(10);
    }

    private void addLeftBorder(XWPFParagraph paragraph, String colorHex, int borderWidthPx) {
        // Border size is in eighths of a point, so a width argument of 4 gives 32, which is 4
        // points. The colour goes through cssColorToHex.
        CTPPr pPr = paragraph.getCTP().getPPr();
        if (pPr == null) {
            pPr = paragraph.getCTP().addNewPPr();
        }
        CTPBdr border = pPr.isSetPBdr() ? pPr.getPBdr() : pPr.addNewPBdr();

        CTBorder leftBorder = border.addNewLeft();
        leftBorder.setVal(STBorder.SINGLE);
        leftBorder.setSz(BigInteger.valueOf(borderWidthPx * 8));
        leftBorder.setColor(cssColorToHex(colorHex));
    }

    private void applyParagraphShading(XWPFParagraph paragraph, String colorHex) {
        CTPPr pPr = paragraph.getCTP().getPPr();
        if (pPr == null) {
            pPr = paragraph.getCTP().addNewPPr();
        }
        CTShd shading = pPr.isSetShd() ? pPr.getShd() : pPr.addNewShd();
        shading.setFill(colorHex);
    }

    private void convertBlockquote(Element blockquoteElement) {
        // Indents 720 twips (half an inch), draws a left border and makes the first run italic
        // before the inline content is filled in.
        XWPFParagraph paragraph = document.createParagraph();

        paragraph.setIndentationLeft(720);

        paragraph.setBorderLeft(Borders.SINGLE);

        XWPFRun run = paragraph.createRun();
        run.setItalic(true);

        processInlineContent(blockquoteElement, run, false);
    }

    private void convertHorizontalRule() {
        // Renders hr as an empty paragraph with a thin bottom border (size 4, half a point) and
        // 200 twips of space above and below.
        XWPFParagraph paragraph = document.createParagraph();

        paragraph.setSpacingAfter(200);
        paragraph.setSpacingBefore(200);

        CTPPr pPr = paragraph.getCTP().getPPr();
        if (pPr == null) {
            pPr = paragraph.getCTP().addNewPPr();
        }
        CTPBdr border = pPr.isSetPBdr() ? pPr.getPBdr() : pPr.addNewPBdr();

        CTBorder bottomBorder = border.addNewBottom();
        bottomBorder.setVal(STBorder.SINGLE);
        bottomBorder.setSz(BigInteger.valueOf(4));
    }

    private void convertImage(Element imgElement) {
        // A standalone image gets a paragraph of its own.
        XWPFParagraph paragraph = document.createParagraph();
        convertImage(imgElement, paragraph);
    }

    private void convertImage(Element imgElement, XWPFParagraph paragraph) {
        String src = imgElement.attr("src");
        if (src == null || src.isEmpty()) {
            return;
        }

        int width = parseSize(imgElement.attr("width"));
        int height = parseSize(imgElement.attr("height"));

        int defaultSize = 300;

        try {
            String fileName = "image.png";
            InputStream imageStream;

            if (src.startsWith("http://") || src.startsWith("https://")) {
                return;
            } else if (src.startsWith("data:")) {
                int commaIndex = src.indexOf(',');
                if (commaIndex < 0) {
                    return;
                }

                // For "data:image/png;base64,..." the metadata is "image/png;base64". An unlisted
                // type leaves the file name as "image.", whose empty extension falls through to
                // the PNG default below.
                String metadata = src.substring(5, commaIndex);
                // Whitespace inside the payload is removed before decoding, because the basic
                // Base64 decoder rejects it.
                String base64Data = src.substring(commaIndex + 1).replaceAll("\\s+", "");

                String mimeType = "";
                if (metadata.contains("image/png")) {
                    mimeType = "png";
                } else if (metadata.contains("image/jpeg") || metadata.contains("image/jpg")) {
                    mimeType = "jpg";
                } else if (metadata.contains("image/gif")) {
                    mimeType = "gif";
                } else if (metadata.contains("image/bmp")) {
                    mimeType = "bmp";
                }

                byte[] imageBytes = Base64.getDecoder().decode(base64Data);
                imageStream = new ByteArrayInputStream(imageBytes);
                fileName = "image." + mimeType;
            } else {
                File imageFile = resolveImageFile(src);

                if (imageFile == null || !imageFile.exists()) {
                    return;
                }
                imageStream = new FileInputStream(imageFile);
                fileName = imageFile.getName();
            }

            XWPFRun run = paragraph.createRun();

            String extension = getImageExtension(fileName);
            int pictureType;
            // The picture type follows the file extension, ignoring case; unknown extensions are
            // sent as PNG.
            switch (extension.toLowerCase()) {
                case "jpg":
                case "jpeg":
                    pictureType = Document.PICTURE_TYPE_JPEG;
                    break;
                case "png":
                    pictureType = Document.PICTURE_TYPE_PNG;
                    break;
                case "gif":
                    pictureType = Document.PICTURE_TYPE_GIF;
                    break;
                case "bmp":
                    pictureType = Document.PICTURE_TYPE_BMP;
                    break;
                case "emf":
                    pictureType = Document.PICTURE_TYPE_EMF;
                    break;
                case "wmf":
                    pictureType = Document.PICTURE_TYPE_WMF;
                    break;
                default:
                    pictureType = Document.PICTURE_TYPE_PNG;
            }

            final int PIXELS_TO_EMU = 9525;

            int imgWidth;
            int imgHeight;

            if (width > 0 && height > 0) {
                // A width of 200 px gives 200 * 9525 = 1,905,000 EMU. Giving only one of width and
                // height uses the 300 px default for both.
                imgWidth = width * PIXELS_TO_EMU;
                imgHeight = height * PIXELS_TO_EMU;
            } else {
                imgWidth = defaultSize * PIXELS_TO_EMU;
                imgHeight = defaultSize * PIXELS_TO_EMU;
            }

            CTR ctr = run.getCTR();
            CTRPr rPr = ctr.isSetRPr() ? ctr.getRPr() : ctr.addNewRPr();
            // A zero position keeps the picture run on the text baseline.
            rPr.addNewPosition().setVal(BigInteger.ZERO);

            try {
                // The stream is closed whether or not the insertion succeeds.
                run.addPicture(imageStream, pictureType, fileName, imgWidth, imgHeight);
            } finally {
                imageStream.close();
            }

        } catch (Exception e) {
            System.err.println("Failed to insert image: " + src + " - " + e.getMessage());
        }
    }

    private File resolveImageFile(String src) throws IOException {
        // Resolves src against baseUrl, or against the working directory when baseUrl is empty,
        // with both paths made canonical. A src starting with / is taken as an absolute path. A
        // canonicalisation failure throws IOException, which convertImage reports.
        File baseDir = new File(baseUrl == null || baseUrl.isEmpty() ? "." : baseUrl).getCanonicalFile();
        File imageFile = (src.startsWith("/") ? new File(src) : new File(baseDir, src)).getCanonicalFile();
        // Path.startsWith compares whole name elements, so a sibling directory such as base-old
        // does not count as being under base. A result outside the base returns null, and the
        // caller skips the image.
        if (!imageFile.toPath().startsWith(baseDir.toPath())) {
            return null;
        }
        return imageFile;
    }

    private String getImageExtension(String src) {
        // Takes the text after the last dot and cuts it at any ? or #, so "photo.JPG?v=2" gives
        // "JPG". A name with no dot after its first character gives "png".
        int dotIndex = src.lastIndexOf('.');
        if (dotIndex > 0) {
            return src.substring(dotIndex + 1).split("[?#]")[0];
        }
        return "png";
    }

    private int parseSize(String sizeStr) {
        // Keeps only the digits, so "120px" gives 120, "50%" gives 50 and "1.5" gives 15. Text
        // without digits, or a number too large for an int, gives 0.
        if (sizeStr == null || sizeStr.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(sizeStr.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ==================== Helpers ====================

    private Element getNextElementSibling(Element element) {
        // Skips text, comment and other non-element nodes; returns null when no element follows.
        Node nextNode = element.nextSibling();
        while (nextNode != null) {
            if (nextNode instanceof Element) {
                return (Element) nextNode;
            }
            nextNode = nextNode.nextSibling();
        }
        return null;
    }

    private String cssColorToHex(String hex) {
        // Works like hexToWordColor but takes names from namedColorToHexFromElement, where
        // "transparent" maps to ffffff. Returns six hex digits or null.
        if (hex != null && hex.trim().toLowerCase().startsWith("rgb")) {
            String rgbHex = rgbToHexFormat(hex);
            if (rgbHex != null) {
                hex = rgbHex;
            }
        }

        hex = hex.replace("#", "").trim();

        if (!hex.matches("[0-9a-fA-F]+")) {
            String namedColorHex = namedColorToHexFromElement(hex);
            if (namedColorHex == null) {
                return null;
            }
            hex = namedColorHex;
        }

        if (hex.length() == 6) {
            return hex;
        } else if (hex.length() == 3) {
            String r = hex.substring(0, 1);
            String g = hex.substring(1, 2);
            String b = hex.substring(2, 3);
            return r + r + g + g + b + b;
        }
        return null;
    }

    private String rgbToHexFormat(String rgbValue) {
        // Reads the first three comma-separated integers between the brackets, so rgba(0, 128,
        // 255, 0.5) gives "0080ff" and the alpha is dropped. Fewer than three parts, decimals,
        // percentages or values outside 0..255 give null.
        if (rgbValue == null || rgbValue.isEmpty()) {
            return null;
        }

        rgbValue = rgbValue.trim().toLowerCase();

        if (!rgbValue.startsWith("rgb") || !rgbValue.endsWith(")")) {
            return null;
        }

        try {
            int start = rgbValue.indexOf('(') + 1;
            int end = rgbValue.indexOf(')');
            String valuesStr = rgbValue.substring(start, end);

            String[] values = valuesStr.split(",");
            if (values.length < 3) {
                return null;
            }

            int r = Integer.parseInt(values[0].trim());
            int g = Integer.parseInt(values[1].trim());
            int b = Integer.parseInt(values[2].trim());

            if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
                return null;
            }

            return String.format("%02x%02x%02x", r, g, b);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String namedColorToHexFromElement(String colorName) {
        if (colorName == null || colorName.isEmpty()) {
            return null;
        }

        return switch (colorName.toLowerCase()) {
            case "red" -> "ff0000";
            case "green" -> "008000";
            case "blue" -> "0000ff";
            case "white" -> "ffffff";
            case "black" -> "000000";
            case "gray", "grey" -> "808080";
            case "yellow" -> "ffff00";
            case "orange" -> "ffa500";
            case "purple" -> "800080";
            case "pink" -> "ffc0cb";
            case "cyan" -> "00ffff";
            case "magenta" -> "ff00ff";
            case "brown" -> "a52a2a";
            case "silver" -> "c0c0c0";
            case "gold" -> "ffd700";
            case "lightgray", "lightgrey" -> "d3d3d3";
            case "darkgray", "darkgrey" -> "a9a9a9";
            case "lime" -> "00ff00";
            case "navy" -> "000080";
            case "teal" -> "008080";
            case "olive" -> "808000";
            case "maroon" -> "800000";
            case "aqua" -> "00ffff";
            case "transparent" -> "ffffff";
            default -> null;
        };
    }

    private String extractColorFromBorder(String border) {
        // Returns the first whitespace-separated token that starts with # or is made of 3 to 6 hex
        // characters, so "2px solid #336699" gives "#336699". Named colours and rgb() values are
        // not found.
        if (border == null || border.isEmpty()) {
            return null;
        }

        String[] parts = border.trim().split("\\s+");
        for (String part : parts) {
            if (part.startsWith("#") || part.matches("[0-9a-fA-F]{3,6}")) {
                return part;
            }
        }
        return null;
    }

    private void addBottomBorder(XWPFParagraph paragraph, String colorHex, int borderWidthPx) {
        // Sized like addLeftBorder: a width argument of 2 becomes 16 eighths of a point.
        CTPPr pPr = paragraph.getCTP().getPPr();
        if (pPr == null) {
            pPr = paragraph.getCTP().addNewPPr();
        }
        CTPBdr border = pPr.isSetPBdr() ? pPr.getPBdr() : pPr.addNewPBdr();

        CTBorder bottomBorder = border.addNewBottom();
        bottomBorder.setVal(STBorder.SINGLE);
        bottomBorder.setSz(BigInteger.valueOf(borderWidthPx * 8));
        bottomBorder.setColor(cssColorToHex(colorHex));
    }

    private void removeEmptyTargetRun(XWPFParagraph paragraph, XWPFRun targetRun) {
        // Removes the run by identity, and only when it holds no visible text and no picture; a
        // run not found in the paragraph is left alone.
        if (targetRun == null) {
            return;
        }

        if (isRunEffectivelyEmpty(targetRun)) {
            List<XWPFRun> runs = paragraph.getRuns();
            for (int i = 0; i < runs.size(); i++) {
                if (runs.get(i) == targetRun) {
                    paragraph.removeRun(i);
                    break;
                }
            }
        }
    }

    private void removeTrailingEmptyRuns(XWPFParagraph paragraph) {
        // Drops empty runs from the end until a run with text or a picture is reached; earlier
        // empty runs stay. The run list is read again on each pass because each removal changes
        // it.
        while (true) {
            List<XWPFRun> runs = paragraph.getRuns();
            if (runs.isEmpty()) {
                break;
            }

            XWPFRun lastRun = runs.get(runs.size() - 1);
            if (isRunEffectivelyEmpty(lastRun)) {
                paragraph.removeRun(runs.size() - 1);
            } else {
                break;
            }
        }
    }

    private boolean isRunEffectivelyEmpty(XWPFRun run) {
        // Looks only at the first text element, so a run holding just whitespace or just a break
        // counts as empty. A run whose XML is no longer attached throws
        // XmlValueDisconnectedException and is also treated as empty.
        if (run == null) {
            return true;
        }
        try {
            String text = run.getText(0);
            return (text == null || text.trim().isEmpty()) && run.getEmbeddedPictures().isEmpty();
        } catch (XmlValueDisconnectedException e) {
            return true;
        }
    }

    private boolean isParagraphEffectivelyEmpty(XWPFParagraph paragraph) {
        // A null paragraph, a paragraph with no runs, and a paragraph whose runs are all empty by
        // isRunEffectivelyEmpty all count as empty.
        if (paragraph == null) {
            return true;
        }
        List<XWPFRun> runs = paragraph.getRuns();
        if (runs.isEmpty()) {
            return true;
        }
        for (XWPFRun run : runs) {
            if (!isRunEffectivelyEmpty(run)) {
                return false;
            }
        }
        return true;
    }
}
