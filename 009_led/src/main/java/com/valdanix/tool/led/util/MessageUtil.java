/*
 * Fills @key@ placeholders in a template text from a map, through one static method.
 */
package com.valdanix.tool.led.util;

import cn.hutool.core.util.StrUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

@Component
public class MessageUtil {

    private static final Pattern pattern = Pattern.compile("@(.*?)@");


    /**
     * 将模板中的 @标签编码@ 替换为 tempMap 中对应的值（去除首尾空白），
     * 值为空白时保留原占位符。
     */
    public static String getCompleteContent(Map<String, String> tempMap, String tempContent) {
        Matcher matcher = pattern.matcher(tempContent);
        String placeholder;
        // Matching runs over the original text while replacements change only the returned copy;
        // StrUtil.replace swaps every occurrence, so name=" Bob " turns "Hi @name@ @name@" into
        // "Hi Bob Bob".
        while (matcher.find()) {
            placeholder = matcher.group();
            String key = placeholder.substring(1, placeholder.length() - 1);
            String value = tempMap.get(key);
            if (StrUtil.isNotBlank(value)) {
                value = value.trim();
                tempContent = StrUtil.replace(tempContent, placeholder, value);
            }
        }

        return tempContent;
    }

}
