/*
 * Serves the upload template: the workbook built by the base view is passed through
 * UploadProcessor.eraseCommand, and the workbook returned by it is the one used.
 * buildExcelDocument adds no content.
 */
package com.valdanix.tool.excel.export;

import com.valdanix.tool.excel.upload.UploadProcessor;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UploadTemplateExcelView extends AbstractExcelView {

    @Autowired
    private UploadProcessor processor;

    @Override
    protected void buildExcelDocument(Map<String, Object> model, Workbook workbook) throws Exception {

    }

    @Override
    protected Workbook createWorkbook(Map<String, Object> model, HttpServletRequest request) {
        Workbook workbook = super.createWorkbook(model, request);
        return processor.eraseCommand(workbook);
    }
}
