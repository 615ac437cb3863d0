/*
 * Checks a value against a regex compiled once at construction. matches() needs the whole value to
 * match, so "\\d+" rejects "12a". Null means valid.
 */
package com.valdanix.tool.excel.upload.command;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IsPattern implements ValidateCmd {

    Pattern pattern;


    public IsPattern(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    @Override
    public String test(String value) {
        Matcher matcher = this.pattern.matcher(value);
        if(matcher.matches()){
            return null;
        }else {
            return String.format("%s 文本格式不符合",value);
        }
    }
}
