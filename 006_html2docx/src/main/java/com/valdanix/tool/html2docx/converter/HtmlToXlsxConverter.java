/*
 * Converts the body of a parsed HTML document into a single-sheet XLSX workbook, writing headings,
 * paragraphs and tables as rows that start at a chosen row and column offset. A constructor builds
 * the parser, a new workbook and its sheet. convert() then loads CSS rules from every style tag
 * into cssStyles, measures the widest table row and walks the body's elements. Each heading or
 * paragraph takes one row; each table takes one row per tr plus a blank row after it. currentRow
 * carries the next free row through all of these steps. cellStyles caches styles so that equal
 * cells share one. Set the start position before convert(), call save() after it, and call close()
 * last.
 */
package com.valdanix.tool.html2docx.converter;

import com.valdanix.tool.html2docx.parsers.HtmlParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * HTML转XLSX转换器
 * 将HTML文档中的表格转换为Excel表格，保持合并单元格结构
 */
public class HtmlToXlsxConverter {
    /**
     * Owned by this converter. It is released only by close().
     */
    private final Workbook workbook;
    private final HtmlParser parser;
    private final String baseUrl;
    /**
     * The only sheet the converter creates. All output goes here.
     */
    private Sheet currentSheet;
    /**
     * Index of the next row to write. convert() resets it to startRow, and each converter step
     * advances it past the rows it used.
     */
    private int currentRow;
    private int startRow = 0;  // 起始行
    private int startCol = 0;  // 起始列
    /**
     * Widest row of any table in the body, counted as the sum of its cells' colspans. Headings are
     * merged across this many columns, so it must be set before any heading is written.
     */
    private int maxTableColumns;
    // HTML规范中colspan/rowspan的取值上限
    private static final int MAX_COLSPAN = 1000;
    private static final int MAX_ROWSPAN = 65534;
    // 类名或 "__element__" + 标签名 -> CSS声明文本
    private final Map<String, String> cssStyles;
    // Styles already made, so that equal cells share one; a workbook holds at most 64000 styles
    private final Map<String, CellStyle> cellStyles = new HashMap<>();

    /**
     * Gives empty strings to the parser, so convert() finds no content. Each constructor builds a
     * fresh workbook with one sheet.
     */
    public HtmlToXlsxConverter() {
        this.parser = new HtmlParser("", "");
        this.baseUrl = "";
        this.workbook = new XSSFWorkbook();
        this.cssStyles = new HashMap<>();
        createDefaultSheet();
    }

    public HtmlToXlsxConverter(File htmlFile) throws IOException {
        this(htmlFile, "");
    }
    
    /**
     * Any IOException from reading the file reaches the caller before the workbook exists.
     */
    public HtmlToXlsxConverter(File htmlFile, String baseUrl) throws IOException {
        this.parser = new HtmlParser(htmlFile, baseUrl);
        this.baseUrl = baseUrl;
        this.workbook = new XSSFWorkbook();
        this.cssStyles = new HashMap<>();
        createDefaultSheet();
    }
    
    public HtmlToXlsxConverter(String htmlContent) {
        this(htmlContent, "");
    }
    
    public HtmlToXlsxConverter(String htmlContent, String baseUrl) {
        this.parser = new HtmlParser(htmlContent, baseUrl);
        this.baseUrl = baseUrl;
        this.workbook = new XSSFWorkbook();
        this.cssStyles = new HashMap<>();
        createDefaultSheet();
    }
    
    /**
     * Sets currentRow to 0 only for now; convert() replaces it with startRow.
     */
    private void createDefaultSheet() {
        this.currentSheet = workbook.createSheet("Sheet1");
        this.currentRow = 0;
    }

    /**
     * 设置起始行
     * @param startRow 起始行索引（从0开始）
     */
    public void setStartRow(int startRow) {
        // Only negative values are rejected. No upper bound is checked here.
        if (startRow < 0) {
            throw new IllegalArgumentException("startRow must be >= 0");
        }
        // Read only by convert() and the layout steps it calls, so changing it after convert()
        // does not move rows already written.
        this.startRow = startRow;
    }
    
    /**
     * 获取起始行
     */
    public int getStartRow() {
        return startRow;
    }
    
    /**
     * 设置起始列
     * @param startCol 起始列索引（从0开始）
     */
    public void setStartCol(int startCol) {
        if (startCol < 0) {
            throw new IllegalArgumentException("startCol must be >= 0");
        }
        // Added to every column index that headings, paragraphs and tables write, and to the
        // columns whose widths are set.
        this.startCol = startCol;
    }
    
    /**
     * 获取起始列
     */
    public int getStartCol() {
        return startCol;
    }
    
    /**
     * 同时设置起始位置
     * @param startRow 起始行索引
     * @param startCol 起始列索引
     */
    public void setStartPosition(int startRow, int startCol) {
        // The row is validated first. If it throws, the column stays unchanged.
        setStartRow(startRow);
        setStartCol(startCol);
    }

    /**
     * 执行转换
     */
    public void convert() {
        // The steps must run in this order. CSS must be in cssStyles before any cell style is
        // built, and maxTableColumns must be known before the first heading merges across it.
        Element body = parser.getBody();
        // 加载CSS
        parseCssStyles(body.ownerDocument());
        maxTableColumns = calculateMaxColumns(body);
        // A body with no table, or with tables whose rows have no cells, yields 0. Raising it to 1
        // makes convertHeading skip its merge, since a merge needs a width above 1.
        if (maxTableColumns == 0) {
            maxTableColumns = 1;
        }
        
        currentRow = startRow;  // 从指定的起始行开始
        
        // Only element children are visited, so bare text lying directly in the body produces no
        // row.
        for (Element element : body.children()) {
            convertElement(element);
        }
    }
    
    /**
     * Selects style tags from the whole owning document, including the head, so rules outside the
     * body still count. Tags are read in document order, and a later rule for the same key
     * replaces an earlier one.
     */
    private void parseCssStyles(Document doc) {
        if (doc == null) {
            return;
        }
        
        Elements styleTags = doc.select("style");
        for (Element styleTag : styleTags) {
            // 使用data()方法获取style标签内的CSS内容
            String cssContent = styleTag.data();
            
            // 解析CSS内容
            parseCssContent(cssContent);
        }
    }
    
    /**
     * Comments are stripped first, so a commented-out rule is not recorded. A class is recorded
     * only when "{" follows its name, with optional whitespace between. In ".a, .b { color: red }"
     * only b gets the declarations. A repeated key keeps only the last block's text, with no
     * merging.
     */
    private void parseCssContent(String css) {
        if (css == null || css.isEmpty()) {
            return;
        }
        
        // 移除注释
        css = css.replaceAll("/\\*[^*]*\\*+(?:[^/*][^*]*\\*+)*/", "");
        
        // 使用正则表达式匹配CSS规则
        Pattern classPattern = Pattern.compile("\\.([a-zA-Z_-][a-zA-Z0-9_-]*)\\s*\\{([^}]+)\\}");
        Matcher classMatcher = classPattern.matcher(css);
        
        while (classMatcher.find()) {
            String className = classMatcher.group(1);
            String styles = classMatcher.group(2).trim();
            cssStyles.put(className, styles);
        }
        
        // 解析元素选择器（如td, th）
        Pattern elementPattern = Pattern.compile("\\b(td|th)\\s*\\{([^}]+)\\}");
        // The "__element__" prefix keeps tag rules apart from class rules, so a class named td
        // cannot overwrite the td rule. Only td and th are recognised, and a descendant selector
        // such as "table td {" still matches td.
        Matcher elementMatcher = elementPattern.matcher(css);
        
        while (elementMatcher.find()) {
            String elementName = elementMatcher.group(1);
            String styles = elementMatcher.group(2).trim();
            cssStyles.put("__element__" + elementName, styles);
        }
    }
    
    /**
     * Joins element-selector, class and inline declarations in that order, separated by "; ".
     * Callers that read the last match get the inline value over the stylesheet's.
     */
    private String getCombinedStyles(Element element) {
        // Example: a td with class "num", where td{border:none} and .num{text-align:right}, and
        // with style="color:red", gives "border:none; text-align:right; color:red". Only td and th
        // have element rules, so a tr gets only class and inline text.
        StringBuilder combinedStyles = new StringBuilder();
        
        // 添加元素选择器样式
        String tagName = element.tagName().toLowerCase();
        String elementStyles = cssStyles.get("__element__" + tagName);
        if (elementStyles != null) {
            combinedStyles.append(elementStyles);
        }
        
        // 添加类样式
        String classAttr = element.className();
        if (classAttr != null && !classAttr.isEmpty()) {
            // Classes are looked up in attribute order. Names with no rule, including any empty
            // token from leading whitespace, are skipped.
            String[] classes = classAttr.split("\\s+");
            for (String className : classes) {
                String classStyles = cssStyles.get(className);
                if (classStyles != null) {
                    if (combinedStyles.length() > 0) {
                        combinedStyles.append("; ");
                    }
                    combinedStyles.append(classStyles);
                }
            }
        }
        
        // 添加内联样式
        String inlineStyle = element.attr("style");
        if (inlineStyle != null && !inlineStyle.isEmpty()) {
            if (combinedStyles.length() > 0) {
                combinedStyles.append("; ");
            }
            combinedStyles.append(inlineStyle);
        }
        
        return combinedStyles.toString();
    }

    /**
     * Uses the same colspan sums as getMaxColumns, but over every table in the subtree, nested
     * ones included. Example: a row holding a td with colspan=3 and a plain td counts 4. Rowspans
     * from rows above are not added.
     */
    private int calculateMaxColumns(Element root) {
        int max = 0;
        Elements tables = root.select("table");
        for (Element table : tables) {
            Elements rows = table.select("tr");
            for (Element row : rows) {
                int cols = 0;
                for (Element cell : row.select("th, td")) {
                    cols += getColSpan(cell);
                }
                max = Math.max(max, cols);
            }
        }
        return max;
    }

    /**
     * Tags other than headings, table and p only recurse into their element children. A table
     * inside a div or section is therefore still found, while a span with only text produces
     * nothing.
     */
    private void convertElement(Element element) {
        String tagName = element.tagName().toLowerCase();
        
        switch (tagName) {
            case "h1": case "h2": case "h3": case "h4": case "h5": case "h6":
                convertHeading(element);
                break;
            case "table":
                convertTable(element);
                break;
            case "p":
                convertParagraph(element);
                break;
            case "div":
                for (Element child : element.children()) {
                    convertElement(child);
                }
                break;
            default:
                for (Element child : element.children()) {
                    convertElement(child);
                }
                break;
        }
    }

    /**
     * Builds a new style and font on every call rather than using the cache. h1 to h3 get 18, 16
     * and 14 points, and h4 to h6 get 12.
     */
    private void convertHeading(Element element) {
        Row row = currentSheet.createRow(currentRow);
        Cell cell = row.createCell(startCol);  // 从startCol开始
        cell.setCellValue(element.text());
        
        CellStyle style = workbook.createCellStyle();
        Font font = workbook.createFont();
        font.setBold(true);
        
        // 根据标题级别设置字体大小
        String tagName = element.tagName().toLowerCase();
        switch (tagName) {
            case "h1": font.setFontHeightInPoints((short)18); break;
            case "h2": font.setFontHeightInPoints((short)16); break;
            case "h3": font.setFontHeightInPoints((short)14); break;
            default: font.setFontHeightInPoints((short)12);
        }
        
        style.setFont(font);
        style.setAlignment(HorizontalAlignment.CENTER);
        cell.setCellStyle(style);
        
        // Example: with maxTableColumns 4 and startCol 2, the heading spans columns 2 to 5 of its
        // row. A region that POI refuses is skipped, and the heading stays in one cell.
        if (maxTableColumns > 1) {
            try {
                currentSheet.addMergedRegion(new CellRangeAddress(
                    currentRow, currentRow, startCol, startCol + maxTableColumns - 1));
            } catch (IllegalArgumentException | IllegalStateException e) {
                // 忽略重复合并错误
            }
        }
        
        // Advanced only after the merge, because the merge region uses the heading's own row
        // index.
        currentRow++;
    }

    private void convertParagraph(Element element) {
        // The post-increment uses this row and moves to the next one. Wrapping lets long text
        // break lines inside the cell.
        Row row = currentSheet.createRow(currentRow++);
        Cell cell = row.createCell(startCol);  // 从startCol开始
        cell.setCellValue(element.text());
        
        CellStyle style = workbook.createCellStyle();
        style.setWrapText(true);
        cell.setCellStyle(style);
    }

    /**
     * Lays out a table with a grid of occupied cells, marking positions that rowspans from earlier
     * rows cover. Example: row 0 has a td with rowspan=2, then a td. A goes to column 0 and marks
     * row 1, column 0. B goes to column 1. Row 1's only td then skips column 0 and lands in column
     * 1. Spans become merged regions, and every covered cell gets a border-only style.
     */
    private void convertTable(Element tableElement) {
        Elements rows = tableElement.select("tr");
        if (rows.isEmpty()) return;

        // Width of this table only, unlike maxTableColumns. Because select("tr") also finds rows
        // of nested tables, those rows are laid out as rows of this table.
        int maxColumns = getMaxColumns(rows);
        
        boolean[][] occupiedCells = new boolean[rows.size()][maxColumns];
        
        int[] columnWidths = new int[maxColumns];
        
        for (int htmlRowIndex = 0; htmlRowIndex < rows.size(); htmlRowIndex++) {
            Element rowElement = rows.get(htmlRowIndex);
            // An existing row at this index is reused rather than replaced.
            Row excelRow = currentSheet.getRow(currentRow);
            if (excelRow == null) {
                excelRow = currentSheet.createRow(currentRow);
            }
            
            // A height from the attribute or style is applied only when positive. Vertical padding
            // is added on top of it further down.
            float rowHeight = parseRowHeight(rowElement);
            if (rowHeight > 0) {
                excelRow.setHeightInPoints(rowHeight);
            }
            
            Elements cells = rowElement.select("th, td");
            // Zero-based within the table. startCol is added only when a sheet column is
            // addressed.
            int excelColIndex = 0;
            // Largest top plus bottom padding, in points, among this row's cells.
            float maxVerticalPadding = 0;
            
            for (Element cellElement : cells) {
                while (excelColIndex < maxColumns && occupiedCells[htmlRowIndex][excelColIndex]) {
                    excelColIndex++;
                }
                
                // The width counts colspans without rowspans, so cells pushed right by rowspans
                // from above can run past it. Those cells are dropped.
                if (excelColIndex >= maxColumns) break;
                
                int colspan = getColSpan(cellElement);
                int rowspan = getRowSpan(cellElement);
                
                // 实际列索引（考虑startCol）
                int actualColIndex = excelColIndex + startCol;
                // lastRow is not clipped to the table's rows. Only the occupied-cell marking below
                // is clipped.
                int lastRow = currentRow + rowspan - 1;
                int lastCol = actualColIndex + colspan - 1;
                
                // Example: with startCol 1 and maxColumns 3, a cell at table column 2 with colspan
                // 3 starts at sheet column 3. Its last column 5 is cut to 3.
                lastCol = Math.min(lastCol, maxColumns - 1 + startCol);
                
                if (htmlRowIndex > 0 && occupiedCells[htmlRowIndex][excelColIndex]) {
                    excelColIndex += colspan;
                    continue;
                }
                
                Cell excelCell = excelRow.getCell(actualColIndex);
                if (excelCell == null) {
                    excelCell = excelRow.createCell(actualColIndex);
                }
                
                // The value is set before the style. An empty cell still gets its style, so its
                // borders and fill show.
                setCellValue(excelCell, cellElement);
                applyCellStyle(excelCell, cellElement);
                
                // Padding is indexed top, right, bottom, left, in points.
                float[] padding = parsePadding(cellElement);
                maxVerticalPadding = Math.max(maxVerticalPadding, padding[0] + padding[2]);
                
                // The width is in 1/256 of a character, spread evenly over the spanned columns,
                // and each column keeps the widest request. Example: width=240px gives 7680, and
                // with colspan 2 each column asks for 3840.
                int cellWidth = parseColumnWidth(cellElement);
                if (cellWidth > 0) {
                    int widthPerCol = cellWidth / colspan;
                    for (int c = 0; c < colspan && (excelColIndex + c) < maxColumns; c++) {
                        columnWidths[excelColIndex + c] = Math.max(columnWidths[excelColIndex + c], widthPerCol);
                    }
                }
                
                // Only real spans become merged regions, because a 1x1 region is never added. A bad
                // or overlapping span that POI refuses is ignored so that it does not stop the table.
                if (colspan > 1 || rowspan > 1) {
                    try {
                        currentSheet.addMergedRegion(new CellRangeAddress(
                            currentRow, lastRow, actualColIndex, lastCol));
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        // 忽略错误
                    }
                    
                    // Marks the positions this cell covers in the following rows so that their
                    // cells are placed past them. Marking stops at the table's last row and last
                    // column.
                    if (rowspan > 1) {
                        for (int r = 1; r < rowspan && (htmlRowIndex + r) < rows.size(); r++) {
                            for (int c = 0; c < colspan && (excelColIndex + c) < maxColumns; c++) {
                                occupiedCells[htmlRowIndex + r][excelColIndex + c] = true;
                            }
                        }
                    }
                }
                
                // Advances by the full colspan, even when the merge was cut at the table's right
                // edge.
                excelColIndex += colspan;
            }
            
            // Example: a 20pt row whose tallest padding is "4px 8px" gets 3 plus 3 points more,
            // for 26pt.
            if (maxVerticalPadding > 0) {
                float currentHeight = excelRow.getHeightInPoints();
                // A height reported as -1 is replaced by the sheet's default before the padding is
                // added.
                if (currentHeight == -1) {
                    currentHeight = currentSheet.getDefaultRowHeightInPoints();
                }
                excelRow.setHeightInPoints(currentHeight + maxVerticalPadding);
            }
            
            // 使用实际列索引记录样式
            Map<Integer, CellStyle> columnStyles = new HashMap<>();
            for (int i = 0; i < currentSheet.getNumMergedRegions(); i++) {
                CellRangeAddress merge = currentSheet.getMergedRegion(i);
                if (merge.getFirstRow() <= currentRow && merge.getLastRow() >= currentRow) {
                    Cell mergeFirstCell = currentSheet.getRow(merge.getFirstRow())
                            .getCell(merge.getFirstColumn());
                    if (mergeFirstCell != null) {
                        CellStyle mergeStyle = mergeFirstCell.getCellStyle();
                        for (int col = merge.getFirstColumn(); col <= merge.getLastColumn(); col++) {
                            if (col < maxColumns + startCol) {
                                columnStyles.put(col, mergeStyle);
                            }
                        }
                    }
                }
            }
            
            // 应用边框样式（使用实际列位置）
            for (int col = 0; col < maxColumns; col++) {
                int actualCol = col + startCol;
                Cell cell = excelRow.getCell(actualCol);
                if (occupiedCells[htmlRowIndex][col]) {
                    if (cell == null) {
                        cell = excelRow.createCell(actualCol);
                    }
                    
                    CellStyle refStyle = columnStyles.get(actualCol);
                    if (refStyle != null) {
                        applyBorderOnlyStyle(cell, refStyle);
                    } else {
                        Cell firstCell = excelRow.getCell(startCol);
                        if (firstCell != null) {
                            applyBorderOnlyStyle(cell, firstCell.getCellStyle());
                        }
                    }
                }
            }
            
            // 处理纵向合并单元格的边框
            for (int i = 0; i < currentSheet.getNumMergedRegions(); i++) {
                CellRangeAddress merge = currentSheet.getMergedRegion(i);
                if (merge.getFirstRow() <= currentRow && merge.getLastRow() >= currentRow) {
                    Cell mergeFirstCell = excelRow.getCell(merge.getFirstColumn());
                    if (mergeFirstCell != null) {
                        CellStyle mergeStyle = mergeFirstCell.getCellStyle();
                        for (int col = merge.getFirstColumn(); col <= merge.getLastColumn(); col++) {
                            if (col < maxColumns + startCol) {
                                Cell cell = excelRow.getCell(col);
                                if (cell == null) {
                                    cell = excelRow.createCell(col);
                                    applyBorderOnlyStyle(cell, mergeStyle);
                                }
                            }
                        }
                    }
                }
            }
            
            currentRow++;
        }
        
        // 应用列宽（设置到正确的列位置）
        for (int i = 0; i < maxColumns; i++) {
            // Columns with no width request get 3072 units, which is 12 characters at 256 per
            // character. A later table that shares columns overwrites these widths.
            int width = columnWidths[i] > 0 ? columnWidths[i] : 3072;
            currentSheet.setColumnWidth(i + startCol, width);
        }
        
        // Leaves one blank row between the table and whatever follows.
        currentRow++;
    }

    /**
     * Sums colspans per row, ignoring rowspans, and keeps the largest. Rows with no cells count 0.
     */
    private int getMaxColumns(Elements rows) {
        int max = 0;
        for (Element row : rows) {
            int cols = 0;
            for (Element cell : row.select("th, td")) {
                cols += getColSpan(cell);
            }
            max = Math.max(max, cols);
        }
        return max;
    }

    /**
     * Example: a missing attribute, "0", "-3" or "2x" each give 1, while "5000" is cut to 1000.
     * Surrounding whitespace is trimmed before parsing.
     */
    private int getColSpan(Element cell) {
        String colspan = cell.attr("colspan");
        if (colspan == null || colspan.isEmpty()) return 1;
        try {
            return Math.min(Math.max(Integer.parseInt(colspan.trim()), 1), MAX_COLSPAN);
        } catch (NumberFormatException e) {
            return 1;
        }
    }
    
    /**
     * Same rules as getColSpan, with a ceiling of 65534. Example: "70000" gives 65534.
     */
    private int getRowSpan(Element cell) {
        String rowspan = cell.attr("rowspan");
        if (rowspan == null || rowspan.isEmpty()) return 1;
        try {
            return Math.min(Math.max(Integer.parseInt(rowspan.trim()), 1), MAX_ROWSPAN);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * Commas and spaces are removed only for the numeric tries. Example: "1,234" is stored as the
     * long 1234 and "3.5" as a double. "12 %" fails both tries and is stored as the original text.
     * Empty text leaves the cell blank, and Double.parseDouble also accepts forms such as "1e3".
     */
    private void setCellValue(Cell cell, Element element) {
        String text = element.text().trim();
        if (text.isEmpty()) return;

        String cleanText = text.replace(",", "").replace(" ", "");
        try {
            long value = Long.parseLong(cleanText);
            cell.setCellValue(value);
            return;
        } catch (NumberFormatException e) {}
        
        try {
            double value = Double.parseDouble(cleanText);
            cell.setCellValue(value);
            return;
        } catch (NumberFormatException e) {}
        
        cell.setCellValue(text);
    }

    /**
     * Builds the cell's style in this order: th sets bold with a grey fill, then the category-cell
     * and sub-header classes do the same. The font colour, alignment, background fill, borders and
     * indent follow, so a background colour replaces the grey fill. Style keys always contain two
     * newlines, so they never collide with the border-only keys.
     */
    private void applyCellStyle(Cell cell, Element element) {
        // The style depends only on the tag, the classes and the inline style.
        String styleKey = element.tagName().toLowerCase() + "\n" + element.className()
                + "\n" + element.attr("style");
        // The cache is safe to use because cssStyles is fully loaded before the first cell is
        // styled, so equal keys always resolve to equal declarations.
        if (cellStyles.containsKey(styleKey)) {
            cell.setCellStyle(cellStyles.get(styleKey));
            return;
        }
        CellStyle style = workbook.createCellStyle();
        Font font = workbook.createFont();
        
        String combinedStyles = getCombinedStyles(element);
        
        // 表头样式
        if (element.tagName().equalsIgnoreCase("th")) {
            font.setBold(true);
            style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        
        String classAttr = element.className();
        
        // 分类单元格样式
        if (classAttr.contains("category-cell") || classAttr.contains("sub-header")) {
            font.setBold(true);
            style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }

        Map<String, Map<String, String>> classStyles = new HashMap<>();
        cssStyles.forEach((name, text) -> classStyles.put(name, parseStyleDeclarations(text)));
        // Only class and inline declarations reach this map, so a td or th element rule never sets
        // the font colour.
        Map<String, String> declarations = resolveCellStyleDeclarations(element, classStyles);
        if (declarations.containsKey("color")) {
            // Colours that parseIndexedColor cannot map leave the default font colour.
            Short color = parseIndexedColor(declarations.get("color"));
            if (color != null) {
                font.setColor(color);
            }
        }
        
        // 对齐方式
        if (classAttr.contains("text-left")) {
            style.setAlignment(HorizontalAlignment.LEFT);
        } else {
            style.setAlignment(HorizontalAlignment.CENTER);
        }
        
        if (combinedStyles.contains("text-align: left")) {
            style.setAlignment(HorizontalAlignment.LEFT);
        } else if (combinedStyles.contains("text-align: center")) {
            style.setAlignment(HorizontalAlignment.CENTER);
        } else if (combinedStyles.contains("text-align: right")) {
            style.setAlignment(HorizontalAlignment.RIGHT);
        }
        
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        style.setWrapText(true);
        
        // The last background-color in the combined text wins. An unknown colour gives -1, which
        // keeps any grey fill set above.
        String bgColor = parseBackgroundColor(combinedStyles);
        if (bgColor != null) {
            short colorIndex = parseColorToIndex(bgColor);
            if (colorIndex >= 0) {
                style.setFillForegroundColor(colorIndex);
                style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            }
        }
        
        applyBorderStyles(style, combinedStyles);
        
        // Example: padding-left 12px is 9pt, and 9 divided by 6 rounds to 2. Any positive padding
        // gives an indent of at least 1.
        float[] padding = parsePadding(element);
        if (padding[3] > 0) {
            short indent = (short) Math.max(1, Math.round(padding[3] / 6));
            style.setIndention(indent);
        }
        
        style.setFont(font);
        // Stored only after the style is complete, so no cell shares a half-built style.
        cellStyles.put(styleKey, style);
        cell.setCellStyle(style);
    }

    /**
     * Class rules are applied in attribute order, so a later class overwrites an earlier one for
     * the same property. Inline declarations go last and overwrite both.
     */
    private static Map<String, String> resolveCellStyleDeclarations(Element cell,
                                                                    Map<String, Map<String, String>> classStyles) {
        Map<String, String> declarations = new HashMap<>();
        for (String className : cell.classNames()) {
            Map<String, String> classStyle = classStyles.get(className);
            if (classStyle != null) {
                declarations.putAll(classStyle);
            }
        }
        declarations.putAll(parseStyleDeclarations(cell.attr("style")));
        return declarations;
    }

    /**
     * Properties and values are trimmed and lowercased, and a later duplicate replaces an earlier
     * one. Example: "Color: Red; ;:x" gives {color=red}, because the empty part and the part
     * starting with a colon are skipped. Text after the first colon is kept whole, so "a:b:c" maps
     * a to "b:c".
     */
    private static Map<String, String> parseStyleDeclarations(String styleText) {
        Map<String, String> declarations = new HashMap<>();
        if (styleText == null || styleText.isBlank()) {
            return declarations;
        }
        for (String declaration : styleText.split(";")) {
            int separatorIndex = declaration.indexOf(':');
            if (separatorIndex > 0) {
                String property = declaration.substring(0, separatorIndex).trim().toLowerCase();
                String value = declaration.substring(separatorIndex + 1).trim().toLowerCase();
                if (!property.isEmpty() && !value.isEmpty()) {
                    declarations.put(property, value);
                }
            }
        }
        return declarations;
    }

    /**
     * Substring tests run in order, and the first match wins. Example: "darkred" contains "red"
     * and maps to RED. Values such as rgb() forms that hit no test return null, and the font
     * colour stays as it was.
     */
    private static Short parseIndexedColor(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        String normalized = value.trim().toLowerCase();
        if (normalized.contains("transparent")) {
            return null;
        }
        if (normalized.contains("#ff0000") || normalized.contains("red")) {
            return IndexedColors.RED.getIndex();
        }
        if (normalized.contains("#000000") || normalized.contains("black")) {
            return IndexedColors.BLACK.getIndex();
        }
        if (normalized.contains("#ffffff") || normalized.contains("white")) {
            return IndexedColors.WHITE.getIndex();
        }
        if (normalized.contains("#f0f0f0") || normalized.contains("#f2f2f2") || normalized.contains("#f5f5f5")
                || normalized.contains("#e6e6e6") || normalized.contains("grey") || normalized.contains("gray")) {
            return IndexedColors.GREY_25_PERCENT.getIndex();
        }
        if (normalized.contains("#fff2cc") || normalized.contains("yellow")) {
            return IndexedColors.LIGHT_YELLOW.getIndex();
        }
        if (normalized.contains("#e6f3ff") || normalized.contains("blue")) {
            return IndexedColors.LIGHT_BLUE.getIndex();
        }
        return null;
    }

    /**
     * Gives the cell a style that copies only the four borders, so font, fill, alignment and
     * wrapping are not carried over. Equal border sets share one style.
     */
    private void applyBorderOnlyStyle(Cell cell, CellStyle sourceStyle) {
        // The key holds the four border values, so cells whose sources share a border set reuse
        // one style.
        String styleKey = "borders " + sourceStyle.getBorderTop() + " " + sourceStyle.getBorderBottom()
                + " " + sourceStyle.getBorderLeft() + " " + sourceStyle.getBorderRight();
        CellStyle borderStyle = cellStyles.get(styleKey);
        if (borderStyle == null) {
            borderStyle = workbook.createCellStyle();
            borderStyle.setBorderTop(sourceStyle.getBorderTop());
            borderStyle.setBorderBottom(sourceStyle.getBorderBottom());
            borderStyle.setBorderLeft(sourceStyle.getBorderLeft());
            borderStyle.setBorderRight(sourceStyle.getBorderRight());
            cellStyles.put(styleKey, borderStyle);
        }
        cell.setCellStyle(borderStyle);
    }

    /**
     * All four sides start thin. Shorthand and per-side none, 0 or hidden then turn sides off.
     * Finally the value after the first "border:" turns all four off when it starts with 0 or
     * none, or all four on otherwise. Example: "border:none" leaves every side NONE. Only THIN or
     * NONE is ever set.
     */
    private void applyBorderStyles(CellStyle style, String styles) {
        boolean hasTopBorder = true;
        boolean hasBottomBorder = true;
        boolean hasLeftBorder = true;
        boolean hasRightBorder = true;
        
        if (styles != null && !styles.isEmpty()) {
            String styleLower = styles.toLowerCase();
            
            if (styleLower.matches(".*border\\s*: *(none|0|hidden).*")) {
                hasTopBorder = false;
                hasBottomBorder = false;
                hasLeftBorder = false;
                hasRightBorder = false;
            }
            
            if (styleLower.matches(".*border-top\\s*: *(none|0|hidden).*")) {
                hasTopBorder = false;
            }
            if (styleLower.matches(".*border-bottom\\s*: *(none|0|hidden).*")) {
                hasBottomBorder = false;
            }
            if (styleLower.matches(".*border-left\\s*: *(none|0|hidden).*")) {
                hasLeftBorder = false;
            }
            if (styleLower.matches(".*border-right\\s*: *(none|0|hidden).*")) {
                hasRightBorder = false;
            }
            
            if (styleLower.contains("border:")) {
                int borderIdx = styleLower.indexOf("border:");
                int semiIdx = styleLower.indexOf(";", borderIdx);
                // The offset 7 is the length of "border:". Without a semicolon after it, the value
                // runs to the end of the text.
                String borderValue = semiIdx > 0 ? 
                    styleLower.substring(borderIdx + 7, semiIdx).trim() :
                    styleLower.substring(borderIdx + 7).trim();
                
                if (!borderValue.isEmpty()) {
                    if (borderValue.startsWith("0") || borderValue.startsWith("none")) {
                        hasTopBorder = false;
                        hasBottomBorder = false;
                        hasLeftBorder = false;
                        hasRightBorder = false;
                    } else {
                        hasTopBorder = true;
                        hasBottomBorder = true;
                        hasLeftBorder = true;
                        hasRightBorder = true;
                    }
                }
            }
        }
        
        style.setBorderTop(hasTopBorder ? BorderStyle.THIN : BorderStyle.NONE);
        style.setBorderBottom(hasBottomBorder ? BorderStyle.THIN : BorderStyle.NONE);
        style.setBorderLeft(hasLeftBorder ? BorderStyle.THIN : BorderStyle.NONE);
        style.setBorderRight(hasRightBorder ? BorderStyle.THIN : BorderStyle.NONE);
    }

    // 保存文件方法
    public void save(File outputFile) throws IOException {
        save(outputFile.getAbsolutePath());
    }
    
    /**
     * The stream is closed by try-with-resources after writing, even when the write throws.
     */
    public void save(String outputPath) throws IOException {
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            workbook.write(out);
        }
    }
    
    public void save(OutputStream outputStream) throws IOException {
        // The caller's stream is written to but left open.
        workbook.write(outputStream);
    }

    /**
     * Returns the live workbook, so changes through it appear in later saves.
     */
    public Workbook getWorkbook() {
        return workbook;
    }

    public static void convert(File htmlFile, File xlsxFile) throws IOException {
        convert(htmlFile, xlsxFile, "");
    }
    
    /**
     * Runs the whole pipeline in one call: parse, convert and save.
     */
    public static void convert(File htmlFile, File xlsxFile, String baseUrl) throws IOException {
        HtmlToXlsxConverter converter = new HtmlToXlsxConverter(htmlFile, baseUrl);
        converter.convert();
        converter.save(xlsxFile);
    }
    
    public static void convert(String htmlContent, File xlsxFile) throws IOException {
        convert(htmlContent, xlsxFile, "");
    }
    
    public static void convert(String htmlContent, File xlsxFile, String baseUrl) throws IOException {
        HtmlToXlsxConverter converter = new HtmlToXlsxConverter(htmlContent, baseUrl);
        converter.convert();
        converter.save(xlsxFile);
    }

    /**
     * Every match is read and the last one is kept, so an inline value beats a class or element
     * rule. Example: "background-color:#fff; background-color: red" gives "red". The "background"
     * shorthand is not read.
     */
    private String parseBackgroundColor(String styles) {
        if (styles == null || styles.isEmpty()) return null;
        
        Pattern pattern = Pattern.compile("background-color\\s*:\\s*([^;]+)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(styles);
        String value = null;
        while (matcher.find()) {
            value = matcher.group(1).trim();
        }
        return value;
    }

    /**
     * Values starting with "#" or "rgb(" are mapped by brightness, names through the switch, and
     * anything else returns -1. The -1 tells the caller to leave the fill alone, so forms such as
     * rgba() or hsl() set no background.
     */
    private short parseColorToIndex(String colorStr) {
        if (colorStr == null || colorStr.isEmpty()) return -1;
        
        colorStr = colorStr.toLowerCase().trim();
        
        if (colorStr.startsWith("#")) {
            return parseHexColor(colorStr);
        }
        
        if (colorStr.startsWith("rgb(")) {
            return parseRgbColor(colorStr);
        }
        
        switch (colorStr) {
            case "black": return IndexedColors.BLACK.getIndex();
            case "white": return IndexedColors.WHITE.getIndex();
            case "red": return IndexedColors.RED.getIndex();
            case "green": return IndexedColors.GREEN.getIndex();
            case "blue": return IndexedColors.BLUE.getIndex();
            case "yellow": return IndexedColors.YELLOW.getIndex();
            case "orange": return IndexedColors.ORANGE.getIndex();
            case "brown": return IndexedColors.BROWN.getIndex();
            case "gray": case "grey": return IndexedColors.GREY_50_PERCENT.getIndex();
            case "lightgray": case "lightgrey": return IndexedColors.GREY_25_PERCENT.getIndex();
            case "darkgray": case "darkgrey": return IndexedColors.GREY_80_PERCENT.getIndex();
            case "pink": return IndexedColors.PINK.getIndex();
            case "cyan": return IndexedColors.AQUA.getIndex();
            case "magenta": return IndexedColors.VIOLET.getIndex();
            case "lime": return IndexedColors.LIME.getIndex();
            case "purple": return IndexedColors.VIOLET.getIndex();
            case "silver": return IndexedColors.GREY_40_PERCENT.getIndex();
            
            // 浅灰色值映射为 GREY_25_PERCENT
            case "f0f0f0": case "#f0f0f0": return IndexedColors.GREY_25_PERCENT.getIndex();
            case "e6e6e6": case "#e6e6e6": return IndexedColors.GREY_25_PERCENT.getIndex();
            case "f5f5f5": case "#f5f5f5": return IndexedColors.GREY_25_PERCENT.getIndex();
            case "f9f9f9": case "#f9f9f9": return IndexedColors.GREY_25_PERCENT.getIndex();
        }
        
        return -1;
    }

    /**
     * Three digits are doubled, so "#abc" becomes "aabbcc". Any other length than six, or a
     * non-hex digit, gives -1.
     */
    private short parseHexColor(String hexColor) {
        hexColor = hexColor.substring(1);
        if (hexColor.length() == 3) {
            hexColor = "" + hexColor.charAt(0) + hexColor.charAt(0) +
                      hexColor.charAt(1) + hexColor.charAt(1) +
                      hexColor.charAt(2) + hexColor.charAt(2);
        }
        if (hexColor.length() != 6) return -1;
        
        try {
            int r = Integer.parseInt(hexColor.substring(0, 2), 16);
            int g = Integer.parseInt(hexColor.substring(2, 4), 16);
            int b = Integer.parseInt(hexColor.substring(4, 6), 16);
            return findClosestIndexedColor(r, g, b);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Only integer components match, so percentages give -1. Components above 255 are not clamped
     * before the brightness is averaged.
     */
    private short parseRgbColor(String rgbColor) {
        Pattern pattern = Pattern.compile("rgb\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)");
        Matcher matcher = pattern.matcher(rgbColor);
        if (matcher.find()) {
            int r = Integer.parseInt(matcher.group(1));
            int g = Integer.parseInt(matcher.group(2));
            int b = Integer.parseInt(matcher.group(3));
            return findClosestIndexedColor(r, g, b);
        }
        return -1;
    }

    /**
     * Uses only the average of the three channels, so hue is lost and the result is always black,
     * white or a grey. Example: #ff0000 averages 85 and maps to GREY_80_PERCENT, while #f2f2f2
     * averages 242 and maps to WHITE.
     */
    private short findClosestIndexedColor(int r, int g, int b) {
        int brightness = (r + g + b) / 3;
        
        if (brightness > 240) return IndexedColors.WHITE.getIndex();
        if (brightness > 200) return IndexedColors.GREY_25_PERCENT.getIndex();
        if (brightness > 150) return IndexedColors.GREY_40_PERCENT.getIndex();
        if (brightness > 100) return IndexedColors.GREY_50_PERCENT.getIndex();
        if (brightness > 50) return IndexedColors.GREY_80_PERCENT.getIndex();
        
        return IndexedColors.BLACK.getIndex();
    }

    /**
     * The height attribute wins when it gives a positive value. Example: height="30" is read as
     * pixels and gives 22.5pt. Otherwise the style's height is used, and it may itself come back
     * as -1.
     */
    private float parseRowHeight(Element rowElement) {
        String heightAttr = rowElement.attr("height");
        if (heightAttr != null && !heightAttr.isEmpty()) {
            float points = parseLengthToPoints(heightAttr);
            if (points > 0) return points;
        }
        
        String styles = getCombinedStyles(rowElement);
        String heightValue = parseStyleProperty(styles, "height");
        if (heightValue != null) {
            return parseLengthToPoints(heightValue);
        }
        
        return -1;
    }

    /**
     * Width in 1/256 of a character, or -1 when nothing usable is found. Example: width="50%" has
     * no fixed size and falls through to the style, then to -1.
     */
    private int parseColumnWidth(Element cellElement) {
        String widthAttr = cellElement.attr("width");
        if (widthAttr != null && !widthAttr.isEmpty()) {
            int width = parseLengthToCharWidths(widthAttr);
            if (width > 0) return width;
        }
        
        String styles = getCombinedStyles(cellElement);
        String widthValue = parseStyleProperty(styles, "width");
        if (widthValue != null) {
            return parseLengthToCharWidths(widthValue);
        }
        
        return -1;
    }

    private String parseStyleProperty(String styles, String property) {
        if (styles == null || styles.isEmpty()) return null;
        
        // The property name is used as a regex fragment, and the last occurrence in the text
        // wins, so an inline value beats a class or element rule. "padding" does not match
        // "padding-top:" because the colon must follow the whitespace directly, and "height" does
        // not match inside "line-height" because no letter or hyphen may precede the name.
        Pattern pattern = Pattern.compile("(?<![\\w-])" + property + "\\s*:\\s*([^;]+)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(styles);
        String value = null;
        while (matcher.find()) {
            value = matcher.group(1).trim();
        }
        return value;
    }

    /**
     * Example: "16px" gives 12pt, "2em" gives 24pt and "10pt" stays 10. A bare number counts as
     * pixels, while a percentage or unparsable text gives -1.
     */
    private float parseLengthToPoints(String value) {
        if (value == null || value.isEmpty()) return -1;
        
        value = value.trim().toLowerCase();
        try {
            if (value.endsWith("pt")) {
                return Float.parseFloat(value.substring(0, value.length() - 2));
            } else if (value.endsWith("px")) {
                return Float.parseFloat(value.substring(0, value.length() - 2)) * 0.75f;
            } else if (value.endsWith("em")) {
                return Float.parseFloat(value.substring(0, value.length() - 2)) * 12;
            } else if (value.endsWith("%")) {
                return -1;
            } else {
                return Float.parseFloat(value) * 0.75f;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Follows CSS shorthand order: top, right, bottom, left. Example: "4px 8px 2px" gives top 3,
     * right and left 6, and bottom 1.5 points. Longhand properties read afterwards override the
     * shorthand, and a part that fails to parse is stored as -1.
     */
    private float[] parsePadding(Element element) {
        float[] padding = new float[4];
        String styles = getCombinedStyles(element);
        
        String paddingShorthand = parseStyleProperty(styles, "padding");
        if (paddingShorthand != null) {
            String[] parts = paddingShorthand.trim().split("\\s+");
            try {
                if (parts.length == 1) {
                    float v = parseLengthToPoints(parts[0]);
                    padding[0] = padding[1] = padding[2] = padding[3] = v;
                } else if (parts.length == 2) {
                    float v1 = parseLengthToPoints(parts[0]);
                    float v2 = parseLengthToPoints(parts[1]);
                    padding[0] = padding[2] = v1;
                    padding[1] = padding[3] = v2;
                } else if (parts.length == 3) {
                    padding[0] = parseLengthToPoints(parts[0]);
                    padding[1] = padding[3] = parseLengthToPoints(parts[1]);
                    padding[2] = parseLengthToPoints(parts[2]);
                } else if (parts.length >= 4) {
                    padding[0] = parseLengthToPoints(parts[0]);
                    padding[1] = parseLengthToPoints(parts[1]);
                    padding[2] = parseLengthToPoints(parts[2]);
                    padding[3] = parseLengthToPoints(parts[3]);
                }
            } catch (Exception e) {}
        }
        
        String paddingTop = parseStyleProperty(styles, "padding-top");
        String paddingRight = parseStyleProperty(styles, "padding-right");
        String paddingBottom = parseStyleProperty(styles, "padding-bottom");
        String paddingLeft = parseStyleProperty(styles, "padding-left");
        
        if (paddingTop != null) padding[0] = parseLengthToPoints(paddingTop);
        if (paddingRight != null) padding[1] = parseLengthToPoints(paddingRight);
        if (paddingBottom != null) padding[2] = parseLengthToPoints(paddingBottom);
        if (paddingLeft != null) padding[3] = parseLengthToPoints(paddingLeft);
        
        return padding;
    }

    /**
     * Converts to pixels first (pt divided by 0.75, em times 16, bare numbers as pixels), then
     * allows 8 pixels per character at 256 units each. Example: "100px" gives 3200 and "60pt"
     * gives 2560. Results of zero or below give -1.
     */
    private int parseLengthToCharWidths(String value) {
        if (value == null || value.isEmpty()) return -1;
        
        value = value.trim().toLowerCase();
        float pixels;
        try {
            if (value.endsWith("pt")) {
                pixels = Float.parseFloat(value.substring(0, value.length() - 2)) / 0.75f;
            } else if (value.endsWith("px")) {
                pixels = Float.parseFloat(value.substring(0, value.length() - 2));
            } else if (value.endsWith("em")) {
                pixels = Float.parseFloat(value.substring(0, value.length() - 2)) * 16;
            } else if (value.endsWith("%")) {
                return -1;
            } else {
                pixels = Float.parseFloat(value);
            }
            
            int charWidth = Math.round((pixels / 8) * 256);
            return charWidth > 0 ? charWidth : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Releases the workbook. Call it after the last save, since the workbook should not be used
     * once it is closed.
     */
    public void close() throws IOException {
        workbook.close();
    }
}
