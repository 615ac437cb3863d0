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
        // Empty passes; isCreatable also accepts forms such as "1e3" or hex like "0x1F".
        if(!StringUtils.isEmpty(value) && !NumberUtils.isCreatable(value)){
            return String.format("%s 不为浮点类型",value);
        }
        return null;
    }
}
