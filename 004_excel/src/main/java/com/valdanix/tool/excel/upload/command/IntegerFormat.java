package com.valdanix.tool.excel.upload.command;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class IntegerFormat implements ValidateCmd,EvaluateCmd<Integer>{
          
    @Override
    public Integer eval(String value) {
        if(StringUtils.isEmpty(value)){
            return null;
        }
        // toInt returns 0 on overflow, which test rejects.
        return NumberUtils.toInt(value);
    }

    @Override
    public String test(String value) {
        // isDigits allows only 0-9, so "-5" and "1.0" are rejected; toInt falls back to -1 past
        // the int range, so "3000000000" is rejected too.
        if(!StringUtils.isEmpty(value) && (!NumberUtils.isDigits(value) || NumberUtils.toInt(value, -1) < 0)){
            return String.format("%s 不为整数格式",value);
        }
        return null;
    }
}
