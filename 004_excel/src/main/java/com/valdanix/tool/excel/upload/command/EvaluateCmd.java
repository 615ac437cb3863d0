package com.valdanix.tool.excel.upload.command;

/**
 * 取值命令行
 */
public interface EvaluateCmd<T> extends ExcelCmd {
	/**
	 * 对行的值进行处理
	 * @param value
	 * @return
	 */
     T eval(String value);
}
