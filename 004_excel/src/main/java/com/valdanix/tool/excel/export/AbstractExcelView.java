package com.valdanix.tool.excel.export;

import com.valdanix.tool.excel.export.conf.ColMerge;
import com.valdanix.tool.excel.export.conf.RowMerge;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.tools.generic.DateTool;
import org.apache.velocity.tools.generic.NumberTool;
import org.apache.velocity.tools.generic.RenderTool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.web.servlet.view.AbstractView;

/**
 * Base class for Excel views rendered from Excel templates.
 */
public abstract class AbstractExcelView extends AbstractView {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    protected RenderTool renderTool;

    protected final String CLASS_PATH = "classpath:";
    protected final String WEB_PATH = "web:";
    protected final String DATA = "data";
    protected final String EXCEL_URL = "excelUrl";
    protected final String FILE_NAME = "fileName";
    protected final String VELOCITY_CONTEXT = "velocityContext";
    protected final String INHERIT_STYLE = "inheritStyle";
    protected final String ROW_MERGE = "rowMerge";
    protected final String COL_MERGE = "colMerge";

    public AbstractExcelView() {
        renderTool = new RenderTool();
        // Limits renderTool to a single evaluation pass, so text produced by a template is not
        // evaluated again.
        renderTool.setParseDepth(1);
        setContentType("application/vnd.ms-excel");
    }

    /**
     * Renders the Excel view, given the specified model.
     */
    @Override
    protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request,
                                           HttpServletResponse response) throws Exception {
        // Headers are set before the body is written, since they cannot change once output has
        // started.
        Workbook workbook = createWorkbook(model, request);
        try {
            buildExcelDocument(model, workbook);
            response.setContentType(getContentType());
            setFileName(model, request, response);
            renderWorkbook(workbook, response);
        } catch (Exception e) {
            // renderWorkbook closes the workbook only after a successful write.
            workbook.close();
            throw e;
        }
    }

    /**
     * Returns the filled workbook without writing or closing it; the caller owns it.
     */
    public Workbook render(Map<String, Object> model, HttpServletRequest request) throws Exception {
        Workbook workbook = createWorkbook(model, request);
        buildExcelDocument(model, workbook);
        return workbook;
    }

    public Workbook render(Map<String, Object> model, Workbook workbook) throws Exception {
        buildExcelDocument(model, workbook);
        return workbook;
    }

    /**
     * Subclasses must implement this method to fill the Excel workbook document,
     * given the model.
     *
     * @param model    the model Map
     * @param workbook the Excel workbook to complete
     * @throws Exception in case of failure
     */
    protected abstract void buildExcelDocument(Map<String, Object> model, Workbook workbook) throws Exception;

    /**
     * Renders the Excel workbook document to the given response.
     *
     * @param workbook the workbook to render
     * @param response servlet response
     */
    protected void renderWorkbook(Workbook workbook, HttpServletResponse response) throws IOException {
        ServletOutputStream out = response.getOutputStream();
        workbook.write(out);
        // The workbook is closed only after writing, so it must not be used again after this call.
        if (workbook instanceof Closeable) {
            workbook.close();
        }
    }
    /**
     * 通过key值获得excel的 sheet
     *
     * @param workbook
     * @param key
     * @return
     */
    protected Sheet getSheetByKey(Workbook workbook, Object key) {
        Sheet sheet = null;
        // An Integer is a sheet index and a String a sheet name; any other key gives null, which
        // callers skip.
        if (key instanceof Integer) {
            sheet = workbook.getSheetAt((Integer) key);
        } else if (key instanceof String) {
            sheet = workbook.getSheet((String) key);
        }
        return sheet;
    }

    /**
     * Create the Excel workbook to that documents for this view are rendered.
     * Invoked by <code>renderMergedOutputModel</code> before the building of
     * an actual document.
     *
     * @return the Excel workbook to populate
     */
    protected Workbook createWorkbook(Map<String, Object> model, HttpServletRequest request) {
        String excelUrl = (String) model.get(EXCEL_URL);
        // A missing excelUrl also ends in the catch below and is rethrown as a RuntimeException.
        try {
            // "web:" paths resolve under the web application's root directory; everything else
            // goes to the Spring resource loader, so "classpath:" and plain paths work there.
            if (excelUrl.startsWith(WEB_PATH)) {
                excelUrl = request.getSession().getServletContext().getRealPath("/")
                        + excelUrl.substring(WEB_PATH.length());
                File file = new File(excelUrl);
                // Read from a stream: a workbook opened on the file itself would be saved over the
                // template when it is closed after rendering.
                try (InputStream in = new FileInputStream(file)) {
                    return WorkbookFactory.create(in);
                }
            } else {
                Resource inputFile = getApplicationContext().getResource(excelUrl);
                return WorkbookFactory.create(inputFile.getInputStream());
            }
        } catch (Exception e) {
            logger.error("can not find the excel template", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 判断是否包含velocity
     *
     * @param value
     * @return
     */
    protected boolean isVelocity(String value) {
        if (value == null) {
            return false;
        }
        // Any "#" or "$" counts, so literal text with either character is treated as a template
        // too.
        return value.contains("#") || value.contains("$");
    }

    /**
     * 初始化velocityContext参数
     *
     * @param model
     * @return
     */
    protected VelocityContext initVelocityContext(Map<String, Object> model) {
        VelocityContext context = new VelocityContext();
        context.put("dateTool", new DateTool());
        context.put("numberTool", new NumberTool());
        Map<String, Object> mapContext = (Map<String, Object>) model.get(VELOCITY_CONTEXT);
        if (mapContext != null) {
            // Entries are added after the tools, so a model key "dateTool" or "numberTool"
            // replaces the built-in one.
            for (Map.Entry<String, Object> valueEntry : mapContext.entrySet()) {
                context.put(valueEntry.getKey(), valueEntry.getValue());
            }
        }
        return context;
    }

    /**
     * 设置下载文件中文件的名称
     *
     * @param model
     * @param request
     * @param response
     * @throws UnsupportedEncodingException
     */
    private void setFileName(Map<String, Object> model, HttpServletRequest request,
                             HttpServletResponse response)
            throws UnsupportedEncodingException {
        String fileName = (String) model.get(FILE_NAME);
        // Without an explicit name the template's own file name is used.
        if (StringUtils.isEmpty(fileName)) {
            fileName = extractFileName(model, fileName);
        }
        String userAgent = StringUtils.defaultString(request.getHeader("user-agent"));
        fileName = URLEncoder.encode(fileName, StandardCharsets.UTF_8.name());
        if (userAgent.toUpperCase().contains("MSIE")
                || userAgent.toUpperCase().contains("TRIDENT")) {
            fileName = new String(fileName.getBytes("gbk"), "ISO8859-1");
        } else {
            fileName = new String(fileName.getBytes("utf-8"), "ISO8859-1");
        }
        // Uses the extended form charset'language'value so a non-ASCII name survives the header.
        response.setHeader("Content-disposition", "attachment; filename*=utf-8'zh_cn'" + fileName);
    }

    private String extractFileName(Map<String, Object> model, String fileName) {
        String excelUrl = (String) model.get(EXCEL_URL);
        // Splits on "|" or "/" and keeps the first segment ending in .xls or .xlsx.
        String[] urls = excelUrl.split("[\\|/]");
        for (String name : urls) {
            if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
                fileName = name;
                break;
            }
        }
        // Without such a segment the last one is used, e.g. "classpath:tpl/report" gives "report".
        if (StringUtils.isEmpty(fileName)) {
            fileName = urls[urls.length - 1];
        }
        // The prefix remains only when the whole URL was one segment, e.g. "classpath:report.xls"
        // becomes "report.xls".
        fileName = fileName.startsWith(CLASS_PATH)
                ? fileName.substring(CLASS_PATH.length()) : fileName;
        fileName = fileName.startsWith(WEB_PATH)
                ? fileName.substring(WEB_PATH.length()) : fileName;
        return fileName;
    }

    /**
     * 合并行数据
     *
     * @param sheet
     * @param model
     */
    protected void mergeRows(Sheet sheet, Map<String, Object> model) {
        List<RowMerge> rowMerges = (List<RowMerge>) model.get(ROW_MERGE);
        if (rowMerges == null) {
            return;
        }
        int lastRowNum = sheet.getLastRowNum();
        for (RowMerge rowMerge : rowMerges) {
            // Rows past the last row index are skipped.
            if (rowMerge.getRowIndex() > lastRowNum) {
                continue;
            }
            Row row = sheet.getRow(rowMerge.getRowIndex());
            int lastColNum = row == null ? -1 : row.getLastCellNum();
            String key = null;
            CellRangeAddress addresses = null;
            // Adjacent cells with equal non-empty text between startCol and endCol are merged; an
            // empty or missing cell ends a run, e.g. A, A, "", A merges only the first two.
            for (int i = rowMerge.getStartCol(); i < lastColNum && i <= rowMerge.getEndCol(); i++) {
                String value = row.getCell(i) == null ? null : row.getCell(i).getStringCellValue();
                if (value == null || "".equals(value)) {
                    // The open range is not flushed here; the next non-empty value differs from
                    // null and flushes it.
                    key = null;
                    continue;
                }
                if (value.equals(key)) {
                    addresses.setLastColumn(i);
                } else {
                    addCellRange(sheet, addresses);
                    key = value;
                    addresses = new CellRangeAddress(rowMerge.getRowIndex(), rowMerge.getRowIndex(),
                            i, i);
                }
            }
            // Flushes the run still open when the row ends.
            addCellRange(sheet, addresses);
        }

    }

    /**
     * 合并列数据
     *
     * @param sheet
     * @param model
     */
    protected void mergeCols(Sheet sheet, Map<String, Object> model) {
        List<ColMerge> colMerges = (List<ColMerge>) model.get(COL_MERGE);
        if (colMerges == null) {
            return;
        }
        for (ColMerge colMerge : colMerges) {
            int colIndex = colMerge.getColIndex();
            int startRow = colMerge.getStartRow();
            int endRow = colMerge.getEndRow();
            int lastRow = sheet.getLastRowNum();
            String key = null;
            CellRangeAddress addresses = null;
            // Same run rule as mergeRows, but down one column and only for rows up to the last
            // row index.
            for (int i = startRow; i <= lastRow && i <= endRow; i++) {
                Row row = sheet.getRow(i);
                int lastCol = row == null ? -1 : row.getLastCellNum();
                // Stops at the first row that is missing or too short to have this column.
                if (lastCol <= colIndex) {
                    break;
                }
                String value = row.getCell(colIndex) == null ? null : row.getCell(colIndex).getStringCellValue();
                if (value == null || "".equals(value)) {
                    key = null;
                    continue;
                }
                if (value.equals(key)) {
                    addresses.setLastRow(i);
                } else {
                    addCellRange(sheet, addresses);
                    key = value;
                    addresses = new CellRangeAddress(i, i, colIndex, colIndex);
                }
            }
            // Flushes the run still open after the loop.
            addCellRange(sheet, addresses);
        }
    }

    private void addCellRange(Sheet sheet, CellRangeAddress addresses) {
        if (addresses == null) {
            return;
        }
        // A single cell is skipped because POI rejects merged regions of fewer than two cells.
        if (addresses.getFirstRow() == addresses.getLastRow()
                && addresses.getFirstColumn() == addresses.getLastColumn()) {
            return;
        }
        sheet.addMergedRegion(addresses);
    }
}
