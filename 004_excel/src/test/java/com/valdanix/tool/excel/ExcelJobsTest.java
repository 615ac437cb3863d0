/*
 * Tests for the Excel template views and the upload pipeline, run against beans from a Spring
 * context scanned over the excel package. Templates are built in memory by book and written to a
 * temporary directory by save. Each is then handed to a view as a file: URL under excelUrl, and
 * render parses the response bytes back into a workbook. The export tests check placeholder
 * filling, array growth, merges and pictures. The upload tests check how template commands
 * validate, convert and report each data row.
 */
package com.valdanix.tool.excel;

import com.valdanix.tool.excel.export.ListObjectExcelView;
import com.valdanix.tool.excel.export.MultiObjectExcelView;
import com.valdanix.tool.excel.export.ObjectExcelView;
import com.valdanix.tool.excel.export.UploadTemplateExcelView;
import com.valdanix.tool.excel.export.conf.ColMerge;
import com.valdanix.tool.excel.export.conf.RowMerge;
import com.valdanix.tool.excel.upload.CommandResolver;
import com.valdanix.tool.excel.upload.ErrorRow;
import com.valdanix.tool.excel.upload.UploadItem;
import com.valdanix.tool.excel.upload.UploadProcessor;
import com.valdanix.tool.excel.upload.UploadResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.servlet.View;

import static org.junit.jupiter.api.Assertions.*;

class ExcelJobsTest {
    static AnnotationConfigApplicationContext ctx;
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        // One context serves every test; scanning the excel package supplies the views and
        // UploadProcessor fetched below.
        ctx = new AnnotationConfigApplicationContext("com.valdanix.tool.excel");
        dir = Files.createTempDirectory("excel004");
    }

    @AfterAll
    static void stop() {
        ctx.close();
    }

    /** 按行写文本单元格，null 跳过 */
    static XSSFWorkbook book(String[]... rows) {
        XSSFWorkbook wb = new XSSFWorkbook();
        Sheet sheet = wb.createSheet();
        for (int i = 0; i < rows.length; i++) {
            Row row = sheet.createRow(i);
            for (int j = 0; j < rows[i].length; j++) {
                // A null entry leaves the cell uncreated rather than blank, which the merge-gap
                // test relies on.
                if (rows[i][j] != null) row.createCell(j).setCellValue(rows[i][j]);
            }
        }
        return wb;
    }

    static String save(Workbook wb, String name) throws Exception {
        Path file = dir.resolve(name);
        try (FileOutputStream out = new FileOutputStream(file.toFile())) {
            wb.write(out);
        }
        // The file: prefix gives the form the views take as excelUrl.
        return "file:" + file;
    }

    static Workbook render(View view, Map<String, Object> model, MockHttpServletResponse response) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("user-agent", "Mozilla/5.0");
        view.render(model, request, response);
        // The response body is parsed back, so assertions read the generated workbook rather than
        // the template.
        return WorkbookFactory.create(new ByteArrayInputStream(response.getContentAsByteArray()));
    }

    static String text(Sheet sheet, int r, int c) {
        // getRow or getCell returning null makes this throw, so each call also asserts that the
        // cell exists.
        return sheet.getRow(r).getCell(c).getStringCellValue();
    }

    @Test
    void objectViewFillsFieldsGrowsLastRowBlockAndPlacesMergedPicture() throws Exception {
        // Row 0 holds a field and a context variable, row 1 a picture placeholder merged with row
        // 2 over columns A and B, and row 3 the array placeholder between a label and a trailing
        // field.
        XSSFWorkbook tpl = book(new String[]{"名称:$obj.name", "$velocityCount"},
                new String[]{"$obj.pic.&img"},
                new String[]{},
                new String[]{"合计", "$obj.rows[...]", "尾$obj.name"});
        tpl.getSheetAt(0).addMergedRegion(new CellRangeAddress(1, 2, 0, 1));
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The pic property is given as the deepToString text of a one-element array of byte
        // arrays; the original PNG bytes are expected back as the workbook's picture.
        Report obj = new Report("Tom", Arrays.deepToString(new byte[][]{png.toByteArray()}),
                List.of(List.of("a", "b", "c"), List.of("d", "e", "f"), List.of(1, 2, 3)));
        Map<String, Object> model = new HashMap<>();
        model.put("excelUrl", save(tpl, "object.xlsx"));
        model.put("data", obj);
        model.put("fileName", "报表.xlsx");
        // velocityContext supplies extra template variables; velocityCount resolves to 7 in cell
        // B1.
        model.put("velocityContext", Map.of("velocityCount", "7"));
        MockHttpServletResponse response = new MockHttpServletResponse();

        Workbook wb = render(ctx.getBean(ObjectExcelView.class), model, response);

        // The Chinese file name is expected percent-encoded as UTF-8 in filename*, starting with
        // its first character.
        assertTrue(response.getHeader("Content-disposition").startsWith("attachment; filename*=utf-8'zh_cn'%E6%8A%A5"));
        Sheet sheet = wb.getSheetAt(0);
        assertEquals("名称:Tom", text(sheet, 0, 0));
        assertEquals("7", text(sheet, 0, 1));
        // Last row index 5: the three inner lists fill rows 3 to 5 from the placeholder row, so
        // the sheet grows by two rows.
        assertEquals(5, sheet.getLastRowNum());
        // Each inner list fills one row rightwards from column B, and numbers come out as text, 1
        // rather than 1.0.
        assertEquals("a,b,c|d,e,f|1,2,3", String.join("|", List.of(
                text(sheet, 3, 1) + "," + text(sheet, 3, 2) + "," + text(sheet, 3, 3),
                text(sheet, 4, 1) + "," + text(sheet, 4, 2) + "," + text(sheet, 4, 3),
                text(sheet, 5, 1) + "," + text(sheet, 5, 2) + "," + text(sheet, 5, 3))));
        // The trailing field sat in column C of the template and is expected in column E, pushed
        // right by the two extra columns that three-wide rows need.
        assertEquals("尾Tom", text(sheet, 3, 4));
        // The picture placeholder's cell is emptied once the picture is placed.
        assertEquals("", text(sheet, 1, 0));
        XSSFDrawing drawing = ((XSSFSheet) sheet).getDrawingPatriarch();
        XSSFClientAnchor anchor = (XSSFClientAnchor) drawing.getShapes().get(0).getAnchor();
        // The anchor starts at the merged region's top-left cell A2 and is expected to end at
        // column 1 and row 3.
        assertEquals(List.of(0, 1, 1, 3), List.of((int) anchor.getCol1(), anchor.getRow1(), (int) anchor.getCol2(), anchor.getRow2()));
        assertArrayEquals(png.toByteArray(), wb.getAllPictures().get(0).getData());
    }

    @Test
    void listViewWritesOneRowPerItemAndMergesUpToTheLastRow() throws Exception {
        // A header row and one template row. $count numbers the items from 1, the $obj fields fill
        // per item, and the last column prints the name only when age exceeds 30, through a
        // Velocity #if.
        XSSFWorkbook tpl = book(new String[]{"序号", "组", "姓名", "备注"},
                new String[]{"$count", "$obj.seq", "$obj.name", "#if($obj.age > 30)$obj.name#end"});
        List<Person> people = List.of(new Person("A", "Ann", 20), new Person("B", "Bob", 31), new Person("B", "Cid", 40));
        Map<String, Object> model = new HashMap<>();
        model.put("excelUrl", save(tpl, "list.xlsx"));
        model.put("data", people);
        // Column B is merged from row 1 to row 10 and row 3 from column C to D; the column range
        // extends past the data.
        model.put("colMerge", List.of(new ColMerge(1, 1, 10)));
        model.put("rowMerge", List.of(new RowMerge(3, 2, 3)));

        Workbook wb = render(ctx.getBean(ListObjectExcelView.class), model, new MockHttpServletResponse());

        Sheet sheet = wb.getSheetAt(0);
        // Three items give data rows 1 to 3 under the header.
        assertEquals(3, sheet.getLastRowNum());
        assertEquals(List.of("1", "A", "Ann", ""), List.of(text(sheet, 1, 0), text(sheet, 1, 1), text(sheet, 1, 2), text(sheet, 1, 3)));
        assertEquals(List.of("3", "B", "Cid", "Cid"), List.of(text(sheet, 3, 0), text(sheet, 3, 1), text(sheet, 3, 2), text(sheet, 3, 3)));
        List<String> merged = new ArrayList<>();
        sheet.getMergedRegions().forEach(r -> merged.add(r.formatAsString()));
        merged.sort(null);
        // B3:B4 joins the two B groups while row 1's single A stays alone, and C4:D4 joins Cid in
        // the name and remark columns of the last row.
        assertEquals(List.of("B3:B4", "C4:D4"), merged);
    }

    @Test
    void mergesTreatCellsNeverCreatedAsEmpty() throws Exception {
        // Row 0 has 组 in A and C with B never created; two people fill rows 1 and 2, both named
        // Ann.
        XSSFWorkbook tpl = book(new String[]{"组", null, "组"}, new String[]{"$obj.seq", "$obj.name"});
        Map<String, Object> model = new HashMap<>();
        model.put("excelUrl", save(tpl, "gaps.xlsx"));
        model.put("data", List.of(new Person("A", "Ann", 20), new Person("B", "Ann", 31)));
        model.put("colMerge", List.of(new ColMerge(1, 0, 2)));
        model.put("rowMerge", List.of(new RowMerge(0, 0, 2)));

        Sheet sheet = render(ctx.getBean(ListObjectExcelView.class), model, new MockHttpServletResponse()).getSheetAt(0);

        List<String> merged = new ArrayList<>();
        sheet.getMergedRegions().forEach(r -> merged.add(r.formatAsString()));
        // Only B2:B3, the two Ann cells, is merged. The uncreated B1 counts as empty, so it
        // separates the two 组 cells in row 0 and does not equal Ann in column B.
        assertEquals(List.of("B2:B3"), merged);
    }

    @Test
    void webTemplateStaysUnchangedAcrossRenders() throws Exception {
        // The template is saved once and its bytes kept, to compare after each render.
        save(book(new String[]{"序号", "姓名"}, new String[]{"$count", "$obj.name"}), "multi.xlsx");
        byte[] template = Files.readAllBytes(dir.resolve("multi.xlsx"));
        // The servlet context is rooted at the temp directory, so web:/multi.xlsx resolves to the
        // saved template.
        MockServletContext servletContext = new MockServletContext("file:" + dir);
        // Each of two renders must carry its own name, and the template file must stay
        // byte-for-byte unchanged, so nothing filled is written back to it.
        for (String name : List.of("Ann", "Bob")) {
            Map<String, Object> model = new HashMap<>();
            model.put("excelUrl", "web:/multi.xlsx");
            model.put("data", List.of(new Person("A", name, 20)));
            MockHttpServletRequest request = new MockHttpServletRequest(servletContext);
            request.addHeader("user-agent", "Mozilla/5.0");
            MockHttpServletResponse response = new MockHttpServletResponse();
            ctx.getBean(MultiObjectExcelView.class).render(model, request, response);

            Sheet sheet = WorkbookFactory.create(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
            assertEquals(name, text(sheet, 1, 1));
            assertArrayEquals(template, Files.readAllBytes(dir.resolve("multi.xlsx")));
        }
    }

    @Test
    void uploadTemplateViewDropsTheCommandRow() throws Exception {
        // Row 1 holds the commands and is expected to be removed, so the note row moves up to row
        // 1.
        XSSFWorkbook tpl = book(new String[]{"序号", "姓名"}, new String[]{"$seq", "$name::NotEmpty"}, new String[]{"说明"});
        Map<String, Object> model = new HashMap<>();
        model.put("excelUrl", save(tpl, "upload.xlsx"));

        MockHttpServletResponse response = new MockHttpServletResponse();
        Workbook wb = render(ctx.getBean(UploadTemplateExcelView.class), model, response);

        // No fileName is in the model, so the download name is expected to end with the template's
        // file name.
        assertTrue(response.getHeader("Content-disposition").endsWith("upload.xlsx"));
        Sheet sheet = wb.getSheetAt(0);
        assertEquals(1, sheet.getLastRowNum());
        assertEquals("姓名", text(sheet, 0, 1));
        assertEquals("说明", text(sheet, 1, 0));
    }

    @Test
    void uploadTypesGoodRowsAndReportsFailingOnes() throws Exception {
        // Row 1 sets one command per column: none for seq, required for name, a date pattern for
        // birthday, integer for age and double for score.
        XSSFWorkbook tpl = book(new String[]{"序号", "姓名", "生日", "年龄", "分数"},
                new String[]{"$seq", "$name::NotEmpty", "$birthday::DateFormat('yyyy-MM-dd')", "$age::IntegerFormat", "$score::DoubleFormat"});
        // Ann's row is valid. The second row has an empty name, Cid's birthday misses the pattern,
        // and Dan's birthday is set below as a real date cell. The 合计 row has no other cells.
        XSSFWorkbook data = book(new String[]{"序号", "姓名", "生日", "年龄", "分数"},
                new String[]{null, "Ann", "2020-02-03", null, "88.5"},
                new String[]{null, "", "2020-02-03", null, "1"},
                new String[]{null, "Cid", "03.02.2020", null, "1"},
                new String[]{null, "Dan", null, null, "2"},
                new String[]{"合计"});
        Sheet sheet = data.getSheetAt(0);
        // Seq and age become numeric cells, 1 to 4 and 21 to 24, so numbers reach the commands as
        // well as text.
        for (int i = 1; i <= 4; i++) {
            sheet.getRow(i).createCell(0).setCellValue(i);
            sheet.getRow(i).createCell(3).setCellValue(20 + i);
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Date date = day.parse("2021-05-06");
        // Built-in format 14 is a date format, so this cell is read as a date rather than as a
        // number.
        sheet.getRow(4).createCell(2).setCellValue(date);
        sheet.getRow(4).getCell(2).setCellStyle(data.createCellStyle());
        sheet.getRow(4).getCell(2).getCellStyle().setDataFormat((short) 14);

        List<Integer> handled = new ArrayList<>();
        // The handler records the row indexes it is given.
        UploadResult<Person> result = ctx.getBean(UploadProcessor.class).upload(data, tpl, new Person(), false, true,
                (model, rowIndex, row, uploadResult) -> {
                    handled.add(rowIndex);
                    return null;
                });

        // The handler sees only rows 1 and 4. It gets 0-based indexes, while error rows are
        // numbered from 1: index 2 reports as 3 and index 3 as 4. The 合计 row shows up as neither
        // success nor error.
        assertEquals(List.of(1, 4), handled);
        Person ann = result.getSuccessData().get(0);
        // Ann's values come back typed. The numeric seq cell 1 arrives as the text 1, not 1.0,
        // because Person.seq is a String. Age becomes the Integer 21 and score the Double 88.5.
        assertEquals(List.of("1", "Ann", "2020-02-03", 21, 88.5),
                List.of(ann.seq, ann.name, day.format(ann.birthday), ann.age, ann.score));
        // Dan's date cell converts to the very same Date.
        assertEquals(date, result.getSuccessData().get(1).birthday);
        List<String> errors = new ArrayList<>();
        for (ErrorRow e : result.getErrorRows()) errors.add(e.getRowNum() + ":" + e.getError());
        // An error is the value, a space and a message, so the empty name gives 3: followed by a
        // space. The bad date names both the value and the pattern.
        assertEquals(List.of("3: 不能为空", "4:03.02.2020 不符合日期规范 yyyy-MM-dd"), errors);
    }

    @Test
    void onlyTestUploadWithTypedFieldsAndANumericTemplateCell() {
        // Template row 1 has a numeric cell in column A instead of a command, and reading the
        // other commands must still work.
        XSSFWorkbook tpl = book(new String[]{"序号", "姓名", "年龄"}, new String[]{null, "$name::NotEmpty", "$age::IntegerFormat"});
        tpl.getSheetAt(0).getRow(1).createCell(0).setCellValue(1);
        XSSFWorkbook data = book(new String[]{"序号", "姓名", "年龄"}, new String[]{"1", "Ann", "21"}, new String[]{"2", "", "22"});

        // With the fourth argument true, one success is expected, with its name set but age left
        // null, and the empty-name row is still reported as row 3.
        UploadResult<Person> result = ctx.getBean(UploadProcessor.class).upload(data, tpl, new Person(), true, true,
                (model, rowIndex, row, uploadResult) -> null);

        Person ann = result.getSuccessData().get(0);
        assertEquals(Arrays.asList(1, "Ann", null), Arrays.asList(result.getSuccessData().size(), ann.name, ann.age));
        assertEquals(3, result.getErrorRows().iterator().next().getRowNum());
    }

    @Test
    void numberAndDateCommandsRejectWhatTheyCannotConvert() {
        CommandResolver resolver = new CommandResolver();
        UploadItem integer = resolver.resolve("$n::IntegerFormat");
        // 3000000000 exceeds Integer.MAX_VALUE, 2147483647, and is rejected, while the maximum
        // itself converts.
        assertNotNull(integer.test("3000000000"));
        assertEquals(2147483647, integer.eval("2147483647"));
        UploadItem lng = resolver.resolve("$n::LongFormat");
        // LongFormat rejects a fraction but accepts a negative, unlike IntegerFormat, which
        // rejects -5 below.
        assertNotNull(lng.test("1.5"));
        assertNull(lng.test("-17"));
        assertEquals(-17L, lng.eval("-17"));
        UploadItem date = resolver.resolve("$t::DateFormat('yyyy-MM-dd')");
        // Month 13 and trailing characters are rejected, while a single-digit month and day and a
        // trailing space pass.
        assertNotNull(date.test("2020-13-45"));
        assertNotNull(date.test("2020-02-03x"));
        assertNull(date.test("2020-2-3 "));
        // new Date(120, 1, 3) is 3 February 2020, since the year counts from 1900 and the month
        // from 0.
        assertEquals(new Date(120, 1, 3), date.eval("2020-2-3 "));
        // eval throws for an impossible day such as 30 February rather than rolling it over.
        assertThrows(RuntimeException.class, () -> date.eval("2020-02-30"));
    }

    @Test
    void commandRulesValidateAndConvert() {
        CommandResolver resolver = new CommandResolver();
        UploadItem integer = resolver.resolve("$n::IntegerFormat");
        assertNull(integer.test("12"));
        // An empty value passes IntegerFormat, while 1.0 and -5 do not.
        assertNull(integer.test(""));
        assertNotNull(integer.test("1.0"));
        assertNotNull(integer.test("-5"));
        assertEquals(12, integer.eval("12"));
        UploadItem dbl = resolver.resolve("$d::DoubleFormat");
        // DoubleFormat accepts exponent notation: 1.5e2 converts to 150.0.
        assertNull(dbl.test("1.5e2"));
        assertNotNull(dbl.test("abc"));
        assertEquals(150.0, dbl.eval("1.5e2"));
        // The pattern is quoted, with \' standing for a quote inside it. A'12 matches, while A123
        // fails because the whole value must match, and the error is the value followed by
        // 文本格式不符合.
        UploadItem pattern = resolver.resolve("$p::IsPattern('[A-Z]\\'?\\d{2}')");
        assertNull(pattern.test("A'12"));
        assertEquals("A123 文本格式不符合", pattern.test("A123"));
        UploadItem date = resolver.resolve("$t::DateFormat('yyyy-MM-dd HH:mm')");
        // A blank value passes and converts to null, while a date without the time part fails the
        // HH:mm pattern.
        assertNull(date.test(" "));
        assertNull(date.eval(""));
        assertNotNull(date.test("2020-01-02"));
        // new Date(120, 0, 2, 3, 4) is 2 January 2020 at 03:04, local time.
        assertEquals(new Date(120, 0, 2, 3, 4), date.eval("2020-01-02 03:04"));
        // An unknown command name fails already at resolve, before any test or eval.
        assertThrows(RuntimeException.class, () -> resolver.resolve("$x::NoSuchCommand"));
    }

    /**
     * get-style accessors sit beside the record's own, for property lookups such as $obj.name in
     * the templates.
     */
    public record Report(String name, String pic, List<List<?>> rows) {
        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public List<List<?>> getRows() {
            return rows;
        }
    }

    /**
     * The fields are package-private, so the assertions read them directly; the public no-arg
     * constructor gives the prototype passed to upload.
     */
    public static class Person {
        String seq;
        String name;
        Date birthday;
        Integer age;
        Double score;

        public Person() {
        }

        Person(String seq, String name, Integer age) {
            this.seq = seq;
            this.name = name;
            this.age = age;
        }

        public String getSeq() {
            return seq;
        }

        public String getName() {
            return name;
        }

        public Integer getAge() {
            return age;
        }
    }
}
