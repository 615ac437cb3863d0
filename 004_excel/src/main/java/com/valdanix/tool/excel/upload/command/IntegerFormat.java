package com.valdanix.tool.excel.upload.command;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class IntegerFormat implements ValidateCmd,EvaluateCmd<Integer>{
          
    @Override
    public Integer eval(String value) {
        if(StringUtils.isEmpty(value)){
            return null;
        }
        // toInt returns 0 on overflow, so "3000000000" passes test yet evaluates to 0.
        return NumberUtils.toInt(value);
    }

    @Override
    public String test(String value) {
        // isDigits allows only 0-9, so "-5" and "1.0" are rejected.
        if(!StringUtils.isEmpty(value) && !NumberUtils.isDigits(value)){
            return String.format("%s 不为整数格式",value);
        }
        return null;
    }
}
