package com.valdanix.tool.excel.upload.command;

/**
 * 命令行接口
 */
public interface ExcelCmd { 
}
