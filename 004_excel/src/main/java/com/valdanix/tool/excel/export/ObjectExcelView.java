/*
 * Fills a spreadsheet template with model data by evaluating each non-empty cell's text as a
 * Velocity template, with "obj" in the context holding the data for the current sheet. If the
 * model's "data" entry is a map, buildExcelDocument renders one sheet per key that resolves to a
 * sheet. Any other data renders only the first sheet. For each sheet, renderSheet first finds and
 * blanks the cells holding array syntax, then evaluates every other cell, drawing pictures for
 * cells carrying IMAGE_TAG. After that it expands the array block by inserting rows and columns
 * and shifting merged regions, and finally merges columns and rows as the model directs.
 */
package com.valdanix.tool.excel.export;

import com.valdanix.tool.excel.StringUtil;
import com.valdanix.tool.excel.engine.VltRenderTool;
import com.valdanix.tool.excel.export.arr.AbsArrayBlock;
import com.valdanix.tool.excel.export.arr.ArrInfo;
import com.valdanix.tool.excel.export.arr.TwoDimensionArrayBlock;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.InternalContextAdapterImpl;
import org.apache.velocity.runtime.parser.ParseException;
import org.apache.velocity.runtime.parser.node.SimpleNode;
import org.springframework.stereotype.Component;

@Component
public class ObjectExcelView extends AbstractExcelView {
    /**
     * A cell whose text contains this marker anywhere is sent to renderImage, which strips the
     * marker before evaluating the text.
     */
    private static final String IMAGE_TAG = ".&img";

    @Override
    protected void buildExcelDocument(Map<String, Object> model, Workbook workbook) throws Exception {
        Object data = model.get("data");
        VelocityContext context = initVelocityContext(model);
        if (data instanceof Map) {
            Map mapData = (Map) data;
            for (Object key : mapData.keySet()) {
                Sheet sheet = getSheetByKey(workbook, key);
                // Map keys that getSheetByKey does not resolve to a sheet are skipped without
                // error.
                if (sheet == null) {
                    continue;
                }
                Object sheetData = mapData.get(key);
                context.put("obj", mapData.get(key));
                renderSheet(context, sheetData, model, sheet, workbook);
            }
        } else {
            Sheet sheet = workbook.getSheetAt(0);
            renderSheet(context, data, model, sheet, workbook);
        }
    }

    /**
     * Each cell whose text StringUtil.extractArrayInfo recognises as array syntax is handed to one
     * ExcelData and then cleared. The cleared cells are empty, so the evaluation pass in
     * renderSheet skips them.
     */
    private ExcelData resolveTemplate(Sheet sheet) {
        int lastRow = sheet.getLastRowNum();
        ExcelData excelData = new ExcelData();
        for (int i = 0; i <= lastRow; i++) {
            Row row = sheet.getRow(i);
            if (row != null) {
                int lastCellNum = row.getLastCellNum();
                for (int j = 0; j < lastCellNum; j++) {
                    Cell cell = row.getCell(j);
                    if (cell != null) {
                        String value = cell.getStringCellValue();
                        if (value != null) {
                            ArrInfo info = StringUtil.extractArrayInfo(value);
                            if (info != null) {
                                excelData.addBlock(i, j, info, cell, row, sheet);
                                cell.setCellValue("");
                            }
                        }
                    }
                }
            }
        }
        return excelData;
    }

    private void renderSheet(VelocityContext context, Object data, Map<String, Object> model, Sheet sheet, Workbook workbook) throws Exception {
        context.put("obj", data);
        // The template must be resolved before the evaluation loop so array cells are already
        // blank. The block is rendered after the loop so that inserted rows and columns are not
        // evaluated as templates.
        ExcelData excelData = resolveTemplate(sheet);
        int lastRowNum = sheet.getLastRowNum();
        for (int i = 0; i <= lastRowNum; i++) {
            Row row = sheet.getRow(i);
            if (row != null) {
                int lastCellNum = row.getLastCellNum();
                for (int j = 0; j < lastCellNum; j++) {
                    Cell cell = row.getCell(j);
                    if (cell != null) {
                        String value = cell.getStringCellValue();
                        if (!StringUtils.isEmpty(value)) {
                            if (isImg(value)) {
                                renderImage(value, context, cell, sheet, workbook);
                            } else {
                                cell.setCellValue(renderTool.eval(context, value));
                            }
                        }
                    }
                }
            }
        }
        AbsArrayBlock block = excelData.getBlock();
        if (block != null) {
            renderBlock(sheet,  block, context, workbook);
        }
        mergeCols(sheet, model);
        mergeRows(sheet, model);
    }

    private boolean isImg(String value) {
        return value.contains(IMAGE_TAG);
    }

    /**
     * Only the span from the first "[[" to the first "]]" is passed to
     * StringUtil.convertStringToByteArray, which yields one byte array per picture, each added as
     * a PNG. If either bracket is missing, the evaluated text is written as is. Pictures sit side
     * by side, one column each, anchored at the cell or at the first column of the merged region
     * containing it, spanning that region's full height.
     */
    private void renderImage(String value, VelocityContext context, Cell cell, Sheet sheet, Workbook workbook) throws Exception {
        value = value.replace(IMAGE_TAG, "");
        String result = renderTool.eval(context, value);
        int startIndex = result.indexOf("[[");
        int endIndex = result.indexOf("]]");
        if (startIndex == -1 || endIndex == -1) {
            cell.setCellValue(result);
            return;
        }
        String imageBlock = result.substring(startIndex, endIndex + 2);
        CellRangeAddress mergedRegion = null;
        List<CellRangeAddress> cellRangeAddresses = sheet.getMergedRegions();
        for (CellRangeAddress cellAddresses : cellRangeAddresses) {
            if(cellAddresses.getFirstColumn()<=cell.getColumnIndex() && cellAddresses.getLastColumn()>= cell.getColumnIndex()
                && cellAddresses.getFirstRow()<=cell.getRowIndex() && cellAddresses.getLastRow()>= cell.getRowIndex()){
                mergedRegion = cellAddresses;
                break;
            }
        }
        String startStr = result.substring(0, startIndex);
        String endStr = result.substring(endIndex+2);
        byte[][] contents = StringUtil.convertStringToByteArray(imageBlock);
        // Non-empty text before the brackets reserves the first column. For example, a cell in
        // column 2 with leading text and two pictures places the pictures in columns 3 and 4.
        int count = 0;
        if (StringUtils.isNotEmpty(startStr)) {
            count++;
        }
        for (byte[] content : contents) {
            int pictureIndex = workbook.addPicture(content,Workbook.PICTURE_TYPE_PNG);
            CreationHelper creationHelper = workbook.getCreationHelper();
            Drawing<?> drawing = sheet.createDrawingPatriarch();
            ClientAnchor anchor = creationHelper.createClientAnchor();
            if(mergedRegion!=null) {
                anchor.setCol1(mergedRegion.getFirstColumn()+count);
                anchor.setRow1(mergedRegion.getFirstRow());
                anchor.setCol2(mergedRegion.getFirstColumn()+count+1);
                anchor.setRow2(mergedRegion.getLastRow()+1);
            } else {
                anchor.setCol1(cell.getColumnIndex()+count);
                anchor.setRow1(cell.getRowIndex());
                anchor.setCol2(cell.getColumnIndex()+ count+1);
                anchor.setRow2(cell.getRowIndex()+1);
            }
            drawing.createPicture(anchor,pictureIndex);
            count++;
        }
        // The cell keeps only the text around the bracketed span.
        cell.setCellValue(startStr+endStr);
    }

    /**
     * Writes one list of values into the row starting at column start, with null written as "".
     * Here last is the block's current right edge. A value beyond last shifts the columns from
     * colIdx to the row's last cell one place right. The new column gets the template column's
     * width and style, the merged regions are adjusted, and last grows. The new edge is returned
     * so later rows reuse the widened block. Example: start 1, last 1, three values: columns 2 and
     * 3 are inserted and 3 is returned.
     */
    private int renderBlockRow(List rowData, Row row, Sheet sheet, CellStyle cellStyle, int start, int last, List<CellRangeAddress> addresses, AbsArrayBlock block, Workbook workbook) {
        for (int i = 0; i < rowData.size(); i++) {
            int colIdx = start + i;
            String v = rowData.get(i) == null ? "" : rowData.get(i).toString();
            if (colIdx > last) {
                int lastCellNum = row.getLastCellNum();
                sheet.shiftColumns(colIdx, lastCellNum, 1);
                sheet.setColumnWidth(colIdx, block.getColWidth());
                if (block.getColStyle() != null) {
                    sheet.setDefaultColumnStyle(colIdx, block.getColStyle());
                }
                // Regions starting at or right of the new column move right first. Then regions
                // covering the column to its left widen to include it.
                handleMergedColOuterRegions(addresses, colIdx);
                handleMergedColRegions(addresses, colIdx - 1);
                last++;
                row = sheet.getRow(row.getRowNum());
            }
            Cell cell = row.getCell(colIdx);
            if (cell == null) {
                cell = row.createCell(colIdx);
            }
            cell.setCellValue(v);
            cell.setCellStyle(cellStyle);
        }
        if (workbook instanceof HSSFWorkbook) {
            // re-set the values of the cells right of the block
            int lastColNum = row.getLastCellNum();
            for (int i = last + 1; i <= lastColNum; i++) {
                Cell cell = row.getCell(i);
                if (cell != null) {
                    String v = cell.getStringCellValue();
                    cell.setCellValue(0D);
                    cell.setCellValue(v);
                }
            }
        }
        return last;
    }


    /**
     * The block variable is expected to evaluate to a list of row lists. A null value leaves the
     * sheet unchanged. The end value is carried from row to row, so columns added for one row are
     * already present for the next. The merged regions are copied to a list once and adjusted in
     * memory while rows and columns are inserted.
     */
    private void renderBlock(Sheet sheet, AbsArrayBlock block, VelocityContext context, Workbook workbook) {
        Object value = getArrayValue(context, block);
        if (value == null) {
            return;
        }
        List<CellRangeAddress> addresses = sheet.getMergedRegions();
        List<List> data = (List) value;
        int rowStart = block.getRowStart();
        int rowEnd = block.getRowEnd();
        int start = block.getColStart();
        int end = block.getColEnd();
        for (int i = 0;i < data.size(); ++i) {
            List rowData = data.get(i);
            int rowIndex = rowStart + i;
            // Rows past the template end are inserted, and each takes the template row's height
            // and style. Rows below are shifted only when there are any.
            if (rowIndex > rowEnd) {
                if (rowIndex <= sheet.getLastRowNum()) {
                    sheet.shiftRows(rowIndex, sheet.getLastRowNum(), 1);
                }
                // Regions at or below the new row move down one row first. Then regions covering
                // the row above grow by one. Example: inserting row 5 stretches a region over rows
                // 3–4 to rows 3–5, and moves a region over rows 5–6 to rows 6–7.
                handleMergedRowOuterRegions(addresses, rowIndex);
                handleMergedRowRegions(addresses, rowIndex - 1);
                Row row = sheet.createRow(rowIndex);
                row.setHeight(block.getRowHeight());
                if (block.getRowStyle() != null) {
                    row.setRowStyle(block.getRowStyle());
                }
            }
            Row row = sheet.getRow(rowIndex);
            if (row == null) {
                row = sheet.createRow(rowIndex);
            }
            end = renderBlockRow(rowData, row, sheet, block.getCellStyle(), start, end, addresses, block, workbook);
        }
        // For XSSF the sheet's regions are dropped by repeatedly removing index 0, once per saved
        // address, and the adjusted list is then added back.
        if (workbook instanceof XSSFWorkbook) {
            for (int i = 0; i < addresses.size(); ++i) {
                sheet.removeMergedRegion(0);
            }
            for (CellRangeAddress address : addresses) {
                sheet.addMergedRegion(address);
            }
        }
    }

    /**
     * Widens by one column on the right every region that covers colIndex.
     */
    private void handleMergedColRegions(List<CellRangeAddress> addresses, int colIndex) {
        for (CellRangeAddress cellAddress : addresses) {
            if (colIndex >= cellAddress.getFirstColumn() && colIndex <= cellAddress.getLastColumn()) {
                cellAddress.setLastColumn(cellAddress.getLastColumn()+1);
            }
        }
    }

    /**
     * Moves one column right every region whose first column is at or right of colIndex.
     */
    private void handleMergedColOuterRegions(List<CellRangeAddress> addresses, int colIndex) {
        for (CellRangeAddress cellAddress : addresses) {
            if (colIndex <= cellAddress.getFirstColumn()) {
                cellAddress.setFirstColumn(cellAddress.getFirstColumn()+1);
                cellAddress.setLastColumn(cellAddress.getLastColumn()+1);
            }
        }
    }


    /**
     * Lengthens by one row at the bottom every region that covers rowIndex.
     */
    private void handleMergedRowRegions(List<CellRangeAddress> addresses, int rowIndex) {
        for (CellRangeAddress cellAddress : addresses) {
            if (rowIndex >= cellAddress.getFirstRow() && rowIndex <= cellAddress.getLastRow()) {
                cellAddress.setLastRow(cellAddress.getLastRow()+1);
            }
        }
    }

    /**
     * Moves one row down every region whose first row is at or below rowIndex.
     */
    private void handleMergedRowOuterRegions(List<CellRangeAddress> addresses, int rowIndex) {
        for (CellRangeAddress cellAddress : addresses) {
            if (rowIndex <= cellAddress.getFirstRow()) {
                cellAddress.setFirstRow(cellAddress.getFirstRow()+1);
                cellAddress.setLastRow(cellAddress.getLastRow()+1);
            }
        }
    }
    /**
     * Parses "$!{name}" into a Velocity node and runs VltRenderTool.eval on it with the context
     * under the name "exportObject". It then executes each child node against an internal adapter
     * over the same context and returns the last child's raw object rather than its text. A parse
     * error prints the trace and returns null, which makes renderBlock skip the block.
     */
    private Object getArrayValue(VelocityContext context, AbsArrayBlock absArrayBlock) {
        try {
            SimpleNode simpleNode = VltRenderTool.parse("$!{" + absArrayBlock.getVarName() + "}");
            VltRenderTool.eval(context, "exportObject", simpleNode);
            InternalContextAdapterImpl impl = new InternalContextAdapterImpl(context);
            int childCount = simpleNode.jjtGetNumChildren();
            Object value = null;
            for (int i = 0; i < childCount; i++) {
                value = simpleNode.jjtGetChild(i).execute(null, impl);
            }
            return value;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the single array block of one sheet. The first matching cell creates a
     * TwoDimensionArrayBlock, and a later cell naming a different array throws, so a sheet may use
     * one array variable only. Each call passes that cell's row, column, cell style, row style and
     * height, and column style and width to the block.
     */
    static class ExcelData {
        AbsArrayBlock block = null;
        public void addBlock(int rowIndex,int colIndex, ArrInfo info, Cell cell, Row row, Sheet sheet) {
            if (block == null) {
                block = new TwoDimensionArrayBlock(info.getName(), info.getExpression(), info.getAbsoluteArrName());
            }
            if (!info.getName().equals(block.getVarName())) {
                throw new RuntimeException("模版配置有错误，只能包含一个数组类型");
            }
            block.setRow(rowIndex);
            block.setCol(colIndex);
            block.setCellStyle(cell.getCellStyle());
            block.setRowStyle(row.getRowStyle());
            block.setRowHeight(row.getHeight());
            block.setColStyle(sheet.getColumnStyle(cell.getColumnIndex()));
            block.setColWidth(sheet.getColumnWidth(cell.getColumnIndex()));
        }

        public AbsArrayBlock getBlock() {
            return block;
        }
    }

}
