package com.valdanix.tool.excel.upload.command;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class DoubleFormat implements ValidateCmd,EvaluateCmd<Double>{

    @Override
    public Double eval(String value) {
        if(StringUtils.isEmpty(value)){
            return null;
        }
        return NumberUtils.toDouble(value);
    }

    @Override
    public String test(String value) {
        // Empty passes, and so does "1e3". isCreatable also accepts hex like "0x1F" and "3L",
        // which toDouble cannot parse; it returns its default for them, so two different defaults
        // reject them.
        if(!StringUtils.isEmpty(value) && (!NumberUtils.isCreatable(value)
                || NumberUtils.toDouble(value, 0) != NumberUtils.toDouble(value, 1))){
            return String.format("%s 不为浮点类型",value);
        }
        return null;
    }
}
