/*
 * Drives HtmlToXlsxConverter end to end: each test builds it from an HTML string and calls
 * convert. It then either saves the workbook and reopens the file, or inspects getWorkbook
 * directly, and closes the converter last. The tests pin colspan and rowspan merges, CSS row
 * heights and column widths, number parsing, colours, inline styles winning over a stylesheet,
 * overlapping spans being dropped, and equal cells sharing one CellStyle.
 */
package com.valdanix.tool.html2docx.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HtmlToXlsxConverterTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so saved files
     * never collide.
     */
    @TempDir
    File dir;

    @Test
    void convertsTableToXlsx() throws Exception {
        // The class rule must colour only the first data cell, the th colspan must become a merge,
        // and "1,234" must come out as a number despite its grouping comma.
        String html = "<html><head><style>.hot { color: red }</style></head><body><table>"
                + "<tr><th colspan=\"2\">Totals</th></tr>"
                + "<tr style=\"line-height: 10px; height: 40px\"><td class=\"hot\">1,234</td>"
                + "<td style=\"min-width: 10px\">2.5</td></tr></table></body></html>";
        File out = new File(dir, "table.xlsx");

        HtmlToXlsxConverter converter = new HtmlToXlsxConverter(html);
        // The arguments are row 2 and column 1, both zero-based, as the merged range below shows:
        // the th lands there and spans columns 1 to 2.
        converter.setStartPosition(2, 1);
        converter.convert();
        converter.save(out);
        converter.close();

        // Reopening the saved file checks what save wrote, not only the in-memory workbook.
        try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(out))) {
            Sheet sheet = wb.getSheetAt(0);
            assertEquals(1, sheet.getNumMergedRegions());
            assertEquals(new CellRangeAddress(2, 2, 1, 2), sheet.getMergedRegion(0));
            assertEquals("Totals", sheet.getRow(2).getCell(1).getStringCellValue());

            // Start row 2 plus one: the data row.
            Row row = sheet.getRow(3);
            // height 40px = 30pt, not the 7.5pt of line-height
            assertEquals(30f, row.getHeightInPoints());
            Cell hot = row.getCell(1);
            // NUMERIC rather than STRING shows the comma was dropped before parsing.
            assertEquals(CellType.NUMERIC, hot.getCellType());
            assertEquals(1234d, hot.getNumericCellValue());
            assertEquals(IndexedColors.RED.getIndex(), wb.getFontAt(hot.getCellStyle().getFontIndex()).getColor());
            Cell plain = row.getCell(2);
            assertEquals(2.5d, plain.getNumericCellValue());
            // Black here shows the .hot rule did not reach cells without the class.
            assertEquals(IndexedColors.BLACK.getIndex(), wb.getFontAt(plain.getCellStyle().getFontIndex()).getColor());
            // min-width is not width: the column keeps the default
            assertEquals(3072, sheet.getColumnWidth(2));
        }
    }

    @Test
    void overlappingSpanIsSkipped() throws Exception {
        // the row span reaches the heading's row, so the heading's merge overlaps it
        String html = "<table><tr><td>a</td><td rowspan=\"4\">tall</td></tr><tr><td>b</td></tr></table><h2>Next</h2>";
        File out = new File(dir, "overlap.xlsx");

        HtmlToXlsxConverter converter = new HtmlToXlsxConverter(html);
        converter.convert();
        converter.save(out);
        converter.close();

        try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(out))) {
            Sheet sheet = wb.getSheetAt(0);
            // Only one of the two overlapping merges survives, yet the heading text is still
            // written in column 0 of the last row.
            assertEquals(1, sheet.getNumMergedRegions());
            assertEquals("Next", sheet.getRow(sheet.getLastRowNum()).getCell(0).getStringCellValue());
        }
    }

    @Test
    void inlineStyleBeatsStylesheet() throws Exception {
        String html = "<style>td { width: 50px; background-color: white; padding: 2px }</style><table><tr>"
                + "<td style=\"width: 200px; background-color: black; padding: 12px\">in</td></tr></table>";
        HtmlToXlsxConverter converter = new HtmlToXlsxConverter(html);
        converter.convert();

        Sheet sheet = converter.getWorkbook().getSheetAt(0);
        // 6400 comes from the inline 200px, not the stylesheet's 50px.
        assertEquals(6400, sheet.getColumnWidth(0));
        CellStyle style = sheet.getRow(0).getCell(0).getCellStyle();
        // The inline black fill beats the stylesheet's white, and the indent of 2 comes from the
        // inline 12px padding.
        assertEquals(IndexedColors.BLACK.getIndex(), style.getFillForegroundColor());
        assertEquals(2, style.getIndention());
        converter.close();
    }

    @Test
    void spanIntoNextTableIsSkipped() throws Exception {
        // the row span reaches the next table's row, whose column span then overlaps it
        String html = "<table><tr><td>a</td><td rowspan=\"3\">tall</td></tr></table>"
                + "<table><tr><td colspan=\"2\">next</td></tr></table>";
        HtmlToXlsxConverter converter = new HtmlToXlsxConverter(html);
        converter.convert();

        Sheet sheet = converter.getWorkbook().getSheetAt(0);
        // Rowspan 3 from row 0 covers rows 0 to 2, and the second table's row sits at row 2. Its
        // colspan over columns 0 and 1 therefore hits column 1 of the span, and one merge is
        // dropped.
        assertEquals(1, sheet.getNumMergedRegions());
        assertEquals("next", sheet.getRow(2).getCell(0).getStringCellValue());
        converter.close();
    }

    @Test
    void equalCellsShareOneStyle() throws Exception {
        // one style per cell would pass the workbook's 64000-style limit on a large table
        StringBuilder html = new StringBuilder("<table>");
        // Rows 0 to 99 hold the numbers 0 to 99 next to an identical x cell, so only a few
        // distinct formats exist.
        for (int i = 0; i < 100; i++) {
            html.append("<tr><td>").append(i).append("</td><td>x</td></tr>");
        }
        HtmlToXlsxConverter converter = new HtmlToXlsxConverter(html.append("</table>").toString());
        converter.convert();

        // There are 200 cells but fewer than 10 styles, so equal formats must reuse one CellStyle.
        assertTrue(converter.getWorkbook().getNumCellStyles() < 10);
        assertEquals(99d, converter.getWorkbook().getSheetAt(0).getRow(99).getCell(0).getNumericCellValue());
        converter.close();
    }
}
