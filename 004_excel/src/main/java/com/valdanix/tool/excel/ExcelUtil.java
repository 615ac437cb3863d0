/*
 * Turns a POI cell into display text; a formula cell is read by the type of its cached result,
 * then the value is formatted by that type.
 */
package com.valdanix.tool.excel;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.NumberToTextConverter;

public class ExcelUtil {
    /**
     * 单元格的文本：整数不带 ".0"，日期为 "yyyy-MM-dd"（有时间时加 " HH:mm:ss"），空白为 ""
     */
    public static String getCellValue(Cell cell) {
        // Formulas are not evaluated; the value last saved with the workbook is read.
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        switch (type) {
            case STRING:
                return cell.getStringCellValue();
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    Date date = cell.getDateCellValue();
                    // A whole serial number means no time of day. For example, 45000.0 prints as a
                    // date only, while 45000.5 also prints the time, 12:00:00.
                    String pattern = cell.getNumericCellValue() % 1 == 0 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
                    return new SimpleDateFormat(pattern).format(date);
                }
                // Prints numbers as Excel shows them, e.g. 3.0 becomes 3 and 88.5 stays 88.5.
                return NumberToTextConverter.toText(cell.getNumericCellValue());
            case BOOLEAN:
                return String.valueOf(cell.getBooleanCellValue());
            default:
                // BLANK, ERROR and any other type yield an empty string.
                return "";
        }
    }
}
