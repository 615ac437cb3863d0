/*
 * Static string helpers for the export code. One pulls the variable name and the bracket contents
 * out of an array expression such as "${list[0][]}" and returns them as an ArrInfo. Another turns
 * bracketed text like "[[1,2],[3]]" into a jagged byte array. isVariableIllegalChar decides which
 * characters extractArrayInfo keeps as part of the name.
 */
package com.valdanix.tool.excel;

import com.valdanix.tool.excel.export.arr.ArrInfo;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {
    public static final char[] LEGAL_CHAR = new char[]{'_', '.'};
    public static final String ARR_START = "[";
    public static final String ARR_END = "]";
    public static final String ARR_EXTENSION = "...";

    public static ArrInfo extractArrayInfo(String expression){
        int start = expression.indexOf(ARR_START);
        if(start == -1)return null;
        String varName = null;
        // Walks left from the first '[' over characters that isVariableIllegalChar accepts. The
        // name runs from just after the first rejected character up to the bracket, so
        // "${list[0]}" stops at '{' and gives "list". If no character is rejected, varName stays
        // null.
        for(int i = start - 1; i>=0; i--){
            char c = expression.charAt(i);
            if(!StringUtil.isVariableIllegalChar(c)){
                varName = expression.substring(i + 1, start);
                break;
            }
        }
        List<String> symbols = new ArrayList<>();
        // Each ']' closes the text since the latest '[', so "${list[0][]}" collects "0" and then
        // "".
        for(int i = start; i < expression.length(); i++) {
            char c = expression.charAt(i);
            if (c == ARR_END.charAt(0)) {
                String subStr = expression.substring(start + 1, i);
                // Text other than "" or "..." must parse as an int, or parseInt throws
                // NumberFormatException to the caller; a negative index is parsed but not added.
                if ("".equals(subStr) || ARR_EXTENSION.equals(subStr) || Integer.parseInt(subStr) >= 0)
                    symbols.add(subStr);
            }
            if(c == ARR_START.charAt(0)){
                start = i;
            }
        }
        return new ArrInfo(varName, expression, symbols);
    }

    /**
     * Returns true for letters, digits, '_' and '.', which are the characters extractArrayInfo
     * treats as part of a variable name.
     */
    public static boolean isVariableIllegalChar(char c){
        if(Character.isLetter(c))return true;
        if(Character.isDigit(c))return true;
        for(char ic: LEGAL_CHAR) {
            if(c == ic)return true;
        }
        return false;
    }

    public static byte[][] convertStringToByteArray(String str) {
        // 检查输入有效性
        if (str == null || str.trim().isEmpty()) {
            throw new IllegalArgumentException("输入字符串不能为空");
        }

        // 1. 提取最外层行数组（去掉开头和结尾的[[]]）
        String cleanedStr = str.trim()
                .replaceAll("^\\[\\[", "")  // 去掉开头的[[
                .replaceAll("\\]\\]$", "")  // 去掉结尾的]]
                .replaceAll("\\s+", "");      // 去掉所有空格

        // 2. 按行分割（]后跟,[）
        String[] rowStrs = cleanedStr.split("\\],\\[");

        if (rowStrs.length == 0) {
            return new byte[0][0];
        }

        // 3. 转换为二维数组
        List<byte[]> byteList = new ArrayList<>();
        // Each row is split on its own, so "[[1,2],[3]]" gives rows {1,2} and {3} of different
        // lengths; "[[]]" leaves one empty number, which fails parseInt.
        for (String rowStr : rowStrs) {
            // 处理每行的数字
            String[] numStrs = rowStr.split(",");
            byte[] row = new byte[numStrs.length];

            for (int i = 0; i < numStrs.length; i++) {
                try {
                    int num = Integer.parseInt(numStrs[i]);
                    if (num < -128 || num > 127) {
                        // This exception is not caught below, because the catch takes only
                        // NumberFormatException, so it reaches the caller unwrapped.
                        throw new IllegalArgumentException("数字" + num + "超出byte范围（-128~127）");
                    }
                    row[i] = (byte) num;
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("字符串\"" + numStrs[i] + "\"不是有效数字", e);
                }
            }

            byteList.add(row);
        }

        return byteList.toArray(new byte[0][]);
    }
}
