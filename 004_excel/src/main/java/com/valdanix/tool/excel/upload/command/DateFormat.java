package com.valdanix.tool.excel.upload.command;

import java.text.ParseException;
import java.text.ParsePosition;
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
		// Strict, so "2020-13-45" is rejected instead of rolling over into another date.
		this.dateFormat.setLenient(false);
	}

	@Override
	public String test(String value) {
			try {
				// Blank cells pass, matching eval, which returns null for them.
				if(StringUtils.isBlank(value)){
					return null;
				}
				parse(value);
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
            return parse(value);
        } catch (ParseException e) {
            throw new RuntimeException("time format error",e);
        }
    }

	/**
	 * Parses the whole value: text left after the date, other than blanks, is rejected, where
	 * parse(String) would ignore it.
	 */
	private Date parse(String value) throws ParseException {
		ParsePosition position = new ParsePosition(0);
		Date date = this.dateFormat.parse(value, position);
		if (date == null || StringUtils.isNotBlank(value.substring(position.getIndex()))) {
			throw new ParseException(value, position.getErrorIndex());
		}
		return date;
	}
}
