package com.valdanix.tool.excel.upload.command;

/**
 * 校验命令行
 */
public interface ValidateCmd extends ExcelCmd{
	/**
	 * 校验字符串是否合法
	 * @param value
	 * @return
	 */
     String test(String value);
}
