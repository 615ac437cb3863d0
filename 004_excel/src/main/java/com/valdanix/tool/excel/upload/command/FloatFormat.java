package com.valdanix.tool.excel.upload.command;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class FloatFormat implements ValidateCmd,EvaluateCmd<Float>{
         
    @Override
    public Float eval(String value) {
        if(StringUtils.isEmpty(value)){
            return null;
        }
        // toFloat returns 0.0 for unparsable text, so run test before eval.
        return NumberUtils.toFloat(value);
    }

    @Override
    public String test(String value) {
        // Empty passes, and so does "1e3". isCreatable also accepts hex like "0x1F" and "3L",
        // which toFloat cannot parse; it returns its default for them, so two different defaults
        // reject them.
        if(!StringUtils.isEmpty(value) && (!NumberUtils.isCreatable(value)
                || NumberUtils.toFloat(value, 0) != NumberUtils.toFloat(value, 1))){
            return String.format("%s 不为浮点类型",value);
        }
        return null;
    }
}
