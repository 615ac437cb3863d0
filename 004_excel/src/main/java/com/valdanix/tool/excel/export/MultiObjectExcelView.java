/*
 * Expands a template sheet into one row per object. The first row with a cell containing '#' or
 * '$' is read as the pattern row: each of its cells becomes a parsed template with its style, and
 * the cell is cleared. Each object is then rendered into startRow + i with obj, index and count
 * set in one shared context. After all rows are written, the model's column merges and then its
 * row merges are applied. A list fills the first sheet; a map sends each value to the sheet named
 * or indexed by its key.
 */
package com.valdanix.tool.excel.export;

import com.valdanix.tool.excel.engine.VltRenderTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.runtime.parser.ParseException;
import org.apache.velocity.runtime.parser.node.SimpleNode;
import org.springframework.stereotype.Component;

@Component
public class MultiObjectExcelView extends AbstractExcelView {
    @SuppressWarnings("unchecked")
    @Override
    protected void buildExcelDocument(Map<String, Object> model, Workbook workbook) throws Exception {
        VelocityContext context = initVelocityContext(model);
        Boolean inheritStyle = (Boolean) model.get(INHERIT_STYLE);
        // If the model has no inheritStyle entry, template styles are not copied.
        inheritStyle = (inheritStyle == null) ? false : inheritStyle;
        Object data = model.get(DATA);
        // Any other data type renders nothing.
        if (data instanceof List) {
            List<Object> listData = (List<Object>) data;
            Sheet sheet = workbook.getSheetAt(0);
            renderSheet(context, inheritStyle, listData, model, sheet);
        } else if (data instanceof Map) {
            Map<Object, Object> mapData = (Map<Object, Object>) data;
            for (Object key : mapData.keySet()) {
                // The key is a sheet position if it is an Integer and a sheet name if it is a
                // String; when no sheet matches, the map entry is ignored.
                Sheet sheet = getSheetByKey(workbook, key);
                if (sheet == null) {
                    continue;
                }
                renderSheet(context, inheritStyle, (List<Object>) mapData.get(key), model, sheet);
            }
        }
    }

    private void renderSheet(VelocityContext context, Boolean inheritStyle, List<Object> data,
                             Map<String, Object> model, Sheet sheet) throws Exception {
        // The template must be resolved first, because resolving also clears the pattern row that
        // the first object is written into.
        ExcelData excelData = resolveTemplate(sheet);
        // 获取做样式的一行
        Row startRow = sheet.getRow(excelData.startRow);
        for (int i = 0; i < data.size(); i++) {
            // These entries are overwritten per object, and the context carries over between
            // sheets of a map; template cells read them as $obj, $index and $count.
            context.put("obj", data.get(i));
            context.put("index", i);
            context.put("count", i + 1);
            // Existing rows are reused, not pushed down: with the pattern at row 5 and three
            // objects, rows 5, 6 and 7 are written.
            int rowIndex = excelData.getStartRow() + i;
            Row row = getRow(sheet, startRow, rowIndex, inheritStyle);
            // getEndColumn is the pattern row's getLastCellNum, one past its last index, so the
            // loop covers each pattern column.
            for (int j = 0; j < excelData.getEndColumn(); j++) {
                getCell(context, excelData, row, j, inheritStyle);
            }
        }
        // Merges come after the rendering loop because they look at the written text, and the
        // column pass runs before the row pass.
        mergeCols(sheet, model);
        mergeRows(sheet, model);
    }

    private void getCell(VelocityContext context, ExcelData excelData, Row row, int column,
                         boolean inheritStyle) throws Exception {
        Cell cell = row.getCell(column);
        if (cell == null) {
            cell = row.createCell(column);
        }
        if (inheritStyle && excelData.getCellStyle(column) != null) {
            cell.setCellStyle(excelData.getCellStyle(column));
        }
        // A failed render yields null from eval, and the cell receives that value.
        String value = VltRenderTool.eval(context, "exportList", excelData.getPlaceholder(column));
        cell.setCellValue(value);
    }

    private Row getRow(Sheet sheet, Row startRow, int rowIndex, boolean inheritStyle) {
        Row row = sheet.getRow(rowIndex);
        if (row == null) {
            row = sheet.createRow(rowIndex);
        }
        // Row height always follows the pattern row, while the row style is copied only under
        // inheritStyle.
        row.setHeight(startRow.getHeight());
        if (inheritStyle && startRow.getRowStyle() != null) {
            row.setRowStyle(startRow.getRowStyle());
        }
        return row;
    }

    /**
     * 解析excel模板,找出开始行，列样式，列的内容
     *
     * @param sheet
     * @return
     */
    private ExcelData resolveTemplate(Sheet sheet) {
        ExcelData excelData = new ExcelData();
        // 获取#开始的一行
        int lastRow = sheet.getLastRowNum();
        for (int i = 0; i <= lastRow; i++) {
            Row row = sheet.getRow(i);
            if (row == null) {
                continue;
            }
            int lastCellNum = row.getLastCellNum();
            for (int j = 0; j < lastCellNum; j++) {
                Cell cell = row.getCell(j);
                if (null == cell) {
                    continue;
                }
                String value = cell.getStringCellValue();
                // Only the first cell holding '#' or '$' counts; its row becomes the pattern, and
                // later rows are not scanned.
                if (isVelocity(value)) {
                    excelData.setStartRow(i);
                    break;
                }
            }
            if (excelData.getStartRow() != null) {
                break;
            }
        }
        // 获取开始一行的列数
        Row row = sheet.getRow(excelData.getStartRow());
        int lastCellNum = row.getLastCellNum();
        excelData.setEndColumn(lastCellNum);
        // 获取该cell的内容
        for (int j = 0; j < lastCellNum; j++) {
            Cell cell = row.getCell(j);
            if (cell != null) {
                excelData.setPlaceholder(j, cell.getStringCellValue());
                excelData.setCellStyle(j, cell.getCellStyle());
                // Clearing the cell means an empty data list leaves the pattern row blank instead
                // of showing template text.
                cell.setCellValue("");
            }
        }
        return excelData;
    }

    /**
     * Collects what resolveTemplate learns about one sheet: where the pattern row is, how many
     * columns it has, and a parsed template and a style for each column index.
     */
    static class ExcelData {
        /**
         * A null value means no pattern row has been found yet; the row scan stops once this is
         * set.
         */
        private Integer startRow;
        private Integer endColumn;
        private Map<Integer, SimpleNode> placeholderMap = new HashMap<>();
        private Map<Integer, CellStyle> styleMap = new HashMap<>();

        public Integer getStartRow() {
            return startRow;
        }

        public void setStartRow(int startRow) {
            this.startRow = startRow;
        }

        public SimpleNode getPlaceholder(Integer column) {
            return placeholderMap.get(column);
        }

        public void setPlaceholder(Integer column, String value) {
            // A ParseException is swallowed, so the column is simply absent from placeholderMap.
            try {
                placeholderMap.put(column, VltRenderTool.parse(value));
            } catch (ParseException ignore) {
            }
        }

        public Integer getEndColumn() {
            return endColumn;
        }

        public void setEndColumn(int endColumn) {
            this.endColumn = endColumn;
        }

        public CellStyle getCellStyle(int column) {
            return styleMap.get(column);
        }

        public void setCellStyle(int column, CellStyle cellStyle) {
            styleMap.put(column, cellStyle);
        }
    }
}
