package com.valdanix.tool.excel.upload.command;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class DateFormat implements ValidateCmd, EvaluateCmd<Date> {
	SimpleDateFormat dateFormat;
	String pattern;
	public DateFormat(String pattern) {
		this.pattern = pattern;
		// The pattern is checked once at construction, so a bad pattern throws here rather than on
		// each row.
		this.dateFormat = new SimpleDateFormat(pattern);
	}

	@Override
	public String test(String value) {
			try {
				// Blank cells pass, matching eval, which returns null for them.
				if(StringUtils.isBlank(value)){
					return null;
				}
				this.dateFormat.parse(value);
				return null;
			} catch (ParseException e) {
				return String.format("%s 不符合日期规范 %s",value,this.pattern);
			}
    }

    public boolean valid(String value) {
        return false;
    }

	@Override
	public Date eval(String value) {
        try {
			if(StringUtils.isBlank(value)){
				return null;
			}
            return this.dateFormat.parse(value);
        } catch (ParseException e) {
            throw new RuntimeException("time format error",e);
        }
    }
}
