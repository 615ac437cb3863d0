/*
 * Imports the first sheet of a data workbook using a template workbook whose command row holds "$"
 * expressions. getTemplateRow locates that row, resolveTemplate maps its columns to UploadItems,
 * and upload walks the data rows, validates and converts each mapped cell, builds a fresh model by
 * reflection and passes it to the UploadHandler, collecting outcomes in an UploadResult.
 * eraseCommand removes the command row from a template so the commands no longer appear in it.
 */
package com.valdanix.tool.excel.upload;

import com.valdanix.tool.excel.ExcelUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class UploadProcessor {
    private static Logger log = LoggerFactory.getLogger(UploadProcessor.class);

    private CommandResolver commandResolver = new CommandResolver();

    /**
     * 擦除命令
     * @param templateWorkbook      模板
     * @return  擦除后的模板
     */
    public Workbook eraseCommand(Workbook templateWorkbook) {
        // The workbook is changed in place and returned. Rows below the template row move up one,
        // so with the command row at index 3 the row formerly at index 4 ends up at index 3.
        TemplateRow templateRow = getTemplateRow(templateWorkbook);
        Sheet sheet = templateWorkbook.getSheetAt(0);
        int lastRowNum = sheet.getLastRowNum();
        //删除模板行
        if (templateRow.getPosition() < lastRowNum) {
            sheet.shiftRows(templateRow.getPosition() + 1, lastRowNum, -1);
        } else {
            //模板行为最后一行，直接删除
            sheet.removeRow(templateRow.getRow());
        }
        return templateWorkbook;
    }

    /**
     * onlyTest keeps the raw cell strings instead of evaluating them; errorContinue decides
     * whether the first failing row ends the import or is recorded and skipped.
     */
    public <T> UploadResult<T> upload(Workbook dataWorkbook, Workbook templateWorkbook, T t, boolean onlyTest, boolean errorContinue,
                                      UploadHandler<T> handler) {
        //模板行，指示表达式的配置行
        TemplateRow templateRow = getTemplateRow(templateWorkbook);
        //计算需要处理的导入列
        Map<Integer, UploadItem> positionMap = resolveTemplate(templateRow);
        //真正业务数据
        Sheet sheet = dataWorkbook.getSheetAt(0);
        int lastRowNum = sheet.getLastRowNum();
        //业务数据开始行
        int rowStart = templateRow.getPosition();

        UploadResult<T> uploadResult = new UploadResult<T>();

        // Data rows are read from the template row's index on, which after eraseCommand is where
        // the first row beneath the command row sits.
        for (int i = 0; i <= lastRowNum; i++) {
            int rowIndex = i + rowStart;
            Row row = sheet.getRow(rowIndex);
            // Missing rows and rows failing isValid are skipped without any error entry.
            if (row != null && isValid(row)) {
                //处理验证
                Set<Map.Entry<Integer, UploadItem>> entrySet = positionMap.entrySet();
                List<PropertyValue> propertyList = new ArrayList<PropertyValue>(entrySet.size());
                boolean isFit = true;
                for (Map.Entry<Integer, UploadItem> entry : entrySet) {
                    Cell cell = row.getCell(entry.getKey());
                    String value = getCellValue(cell);
                    String property = entry.getValue().getProperty();
                    String error = entry.getValue().test(value);
                    if (StringUtils.isNotEmpty(error)) {
                        isFit = false;
                        // The stored row number is one-based, so a failure at rowIndex 4 is
                        // reported as row 5; later columns of that row are not checked.
                        uploadResult.addErrorRow(new ErrorRow(rowIndex + 1, error));
                        break;
                    }
                    if (onlyTest) {
                        propertyList.add(new PropertyValue(property, value));
                    } else {
                        Object targetValue = entry.getValue().eval(value);
                        propertyList.add(new PropertyValue(property, targetValue));
                    }
                }

                // A failed row without errorContinue returns the partial result, keeping any
                // successes already collected.
                if (!isFit && !errorContinue) {
                    return uploadResult;
                }
                if (isFit) {
                    boolean result = handle(handler, t, uploadResult, rowIndex, row, propertyList);
                    if (!result && !errorContinue) {
                        return uploadResult;
                    }
                }
            }

        }
        return uploadResult;
    }

    /**
     * A row counts only when its first cell holds digits only, such as a sequence number; a
     * missing cell, an empty value or "1a" all make the row be ignored.
     */
    private boolean isValid(Row row) {
        //约定第一列为序号列，不为数字则表示无效行
        Cell cell = row.getCell(0);
        if (cell == null) {
            return false;
        } else {
            String value = getCellValue(cell);
            if (!NumberUtils.isDigits(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when a model was created and the handler returned null; both failure paths
     * record a one-based error row.
     */
    private <T> boolean handle(UploadHandler handler, T t, UploadResult uploadResult,
                               int rowIndex, Row row, List<PropertyValue> propertyList) {
        T model = getDataObject(t, propertyList);
        if (model == null) {
            uploadResult.addErrorRow(new ErrorRow(rowIndex + 1, "创建实例失败"));
            return false;
        } else {
            String result = handler.handle(model, rowIndex, row, uploadResult);
            if (result == null) {
                uploadResult.addSuccessData(model);
                return true;
            } else {
                uploadResult.addErrorRow(new ErrorRow(rowIndex + 1, result));
                return false;
            }
        }
    }

    /**
     * 根据解析的属性值创建model对象
     * @param t
     * @param propertyList
     * @param <T>
     * @return
     */
    private <T> T getDataObject(T t, List<PropertyValue> propertyList) {
        // A new instance of t's runtime class is made through its no-argument constructor, so t
        // serves only as a type sample and its own field values are not carried over. When
        // instantiation fails the exception is logged and null is returned.
        try {
            T model = (T) t.getClass().newInstance();
            initObjectProperty(model, propertyList);

            return model;
        } catch (InstantiationException e) {
            log.error("实例化类发生错误", e);
        } catch (IllegalAccessException e) {
            log.error("类无法访问", e);
        }

        return null;
    }

    /**
     * Values are written straight into fields, bypassing setters; each failure affects only that
     * property, so a model may reach the handler with some fields left at their defaults.
     */
    private void initObjectProperty(Object object, List<PropertyValue> propertyList) {
        Class clazz = object.getClass();
        for (PropertyValue propertyValue : propertyList) {
            try {
                // Only fields declared on the class itself are found, not inherited ones. Missing
                // fields, and values that do not fit the field's type (such as the raw text that
                // onlyTest sets on an Integer field), are logged and skipped.
                Field field = clazz.getDeclaredField(propertyValue.getProperty());
                if (field != null) {
                    field.setAccessible(true);
                }
                field.set(object, propertyValue.getValue());
            } catch (NoSuchFieldException e) {
                log.error("没有该成员变量：" + propertyValue.getProperty(), e);
            } catch (IllegalAccessException e) {
                log.error("没有该成员访问权限：" + propertyValue.getProperty(), e);
            } catch (IllegalArgumentException e) {
                log.error("成员变量类型不符：" + propertyValue.getProperty(), e);
            }
        }
    }

    /**
     * Only cells whose text starts with "$" are mapped, keyed by zero-based column index; an
     * unknown command or a second evaluate command in any column throws and stops the upload
     * before any data row is read.
     */
    public Map<Integer, UploadItem> resolveTemplate(TemplateRow templateRow) {
        if (templateRow == null) {
            throw new RuntimeException("template not define the command,command must start with $");
        }
        Row row = templateRow.getRow();
        int lastColumnNum = row.getLastCellNum();
        Map<Integer, UploadItem> cacheMap = new HashMap<Integer, UploadItem>();
        for (int i = 0; i < lastColumnNum; i++) {
            Cell cell = row.getCell(i);
            if (cell != null) {
                String value = getCellValue(cell);
                if (commandResolver.isExpression(value)) {
                    UploadItem uploadItem = commandResolver.resolve(value);
                    cacheMap.put(i, uploadItem);
                }
            }
        }
        return cacheMap;
    }

    /**
     * Scans sheet 0 top to bottom and, within a row, left to right, returning the first row
     * holding any "$" cell; later command rows are ignored, and a template without one throws.
     */
    public TemplateRow getTemplateRow(Workbook template) {
        Sheet sheet = template.getSheetAt(0);

        int lastRowNum = sheet.getLastRowNum();
        for (int i = 0; i <= lastRowNum; i++) {
            Row row = sheet.getRow(i);
            if (row != null) {
                int lastColumnNum = row.getLastCellNum();
                for (int j = 0; j <= lastColumnNum; j++) {
                    Cell cell = row.getCell(j);
                    if (cell != null) {
                        String value = getCellValue(cell);
                        if (commandResolver.isExpression(value)) {
                            return new TemplateRow(i, row);
                        }
                    }
                }
            }
        }

        throw new RuntimeException("no template row found,please check the template excel");
    }

    /**
     * Blank cells map to null, which is the value validate and evaluate commands receive for them.
     */
    private String getCellValue(Cell cell) {
        if (cell == null) {
            return null;
        }
        return ExcelUtil.getCellValue(cell);
    }
}
