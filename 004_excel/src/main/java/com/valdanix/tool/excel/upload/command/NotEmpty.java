/*
 * Rejects null and "" with a message and passes anything else, even whitespace like " ".
 */
package com.valdanix.tool.excel.upload.command;

import org.apache.commons.lang3.StringUtils;

public class NotEmpty implements ValidateCmd {

    @Override
    public String test(String value) {
        if(StringUtils.isNotEmpty(value)){
            return null;
        }else {
            return String.format("%s 不能为空",value);
        }
    }
}
