package com.valdanix.tool.excel.upload.command;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class LongFormat implements ValidateCmd,EvaluateCmd<Long>{
          
    @Override
    public Long eval(String value) {
        if(StringUtils.isEmpty(value)){
            return null;
        }
        // toLong returns 0 for text that is not a plain integer, which test rejects.
        return NumberUtils.toLong(value);
    }

    @Override
    public String test(String value) {
        // isCreatable also accepts "1.5", "1e3" and "0x1F", which toLong cannot parse; it returns
        // its default for them, so two different defaults reject them.
        if(!StringUtils.isEmpty(value) && (!NumberUtils.isCreatable(value)
                || NumberUtils.toLong(value, 0L) != NumberUtils.toLong(value, 1L))){
            return String.format("%s 不为数字格式",value);
        }
        return null;
    }
}
