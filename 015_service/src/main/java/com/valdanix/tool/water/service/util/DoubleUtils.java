/*
 * Static helpers for formatting, rounding, parsing and comparing numbers held as Double, String,
 * Integer or Long. On null input the display methods give "/", nullToZero and parseDouble give
 * zero, fixStringNumber gives a zero string, and the comparison methods give null. Rounding goes
 * through BigDecimal with HALF_UP. The comparison methods treat any divisor within 0.000001 of
 * zero as zero and return null.
 */
package com.valdanix.tool.water.service.util;

import cn.hutool.core.util.StrUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DoubleUtils {

	/**
	 * DecimalFormat is not thread-safe, so each thread gets its own instance. The pattern always
	 * shows one decimal, e.g. 3 gives "3.0" and 12.34 gives "12.3".
	 */
	private static final ThreadLocal<DecimalFormat> DF = ThreadLocal.withInitial(() -> new DecimalFormat("#0.0"));

	private static final String POINT = ".";

	private static final double ZERO = 0.0;

	public static String doubleToString(Double value){
		if(value==null){
			return "/";
		}
		return DF.get().format(value);
	}

	public static String getString(Double value){
		if(value==null){
			return "/";
		}
		return String.valueOf(value);
	}

	public static Double nullToZero(Double value){
		if(value==null){
			return ZERO;
		}
		return value;
	}

	/**
	 *   修复double类型
	 * @param value
	 * @param len 位数
	 * @return
	 */
	public static Double fixNumber(Double value,int len){
		// BigDecimal.valueOf works from the double's shortest decimal string, so 2.675 with len 2
		// gives 2.68, not the binary value just below it. A null value throws on unboxing.
		BigDecimal bd = BigDecimal.valueOf(value).setScale(len,BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 *   修复double类型
	 * @param value
	 * @param len 位数
	 * @return
	 */
	public static Double fixNumber(String value,int len){
		// Non-numeric text throws NumberFormatException.
		return 		fixNumber(Double.valueOf(value), len);
	}

	/**
	 *   修复double类型为string 类型，且补齐小数点后的0
	 * @param value
	 * @param len 位数
	 * @return
	 */
	public static String fixStringNumber(Double value, int len) {
		// Null gives zeros padded to len, e.g. len 2 gives "0.00" and len 0 gives "0".
		if(value==null){
			if(len==0){
				return "0";
			}
			StringBuilder str = new StringBuilder("0.");
			for (int i = 0; i < len; i++) {
				str.append("0");
			}
			return str.toString();
		}
		StringBuilder format = new StringBuilder("#0.");
		for (int i = 0; i < len; i++) {
			format.append("0");
		}
		if (len==0) {
			format = new StringBuilder("#0");
		}
		DecimalFormat df1 = new DecimalFormat(format.toString());
		// Rounding first with fixNumber makes the result HALF_UP: 2.5 with len 0 becomes 3.0 and
		// so "3", where DecimalFormat's own HALF_EVEN would give "2". The pattern pads zeros, so
		// 1.2 with len 3 gives "1.200".
		return df1.format(fixNumber(value, len));
	}

	/**
	 *   修复double类型为string 类型，且补齐小数点后的0
	 * @param value
	 * @param len 位数
	 * @return
	 */
	public static String fixStringNumber(String value, int len) {
		// Any unparseable or null string gives zeros padded to len, as a null Double does.
		try{
			return fixStringNumber(Double.valueOf(value), len);
		}catch(Exception e){
		}
		// The cast picks the Double overload, which a bare null could not.
		return fixStringNumber((Double) null, len);
	}


	public static Double parseDouble(String s){
		if(s==null){
			return ZERO;
		}
		// Only null maps to zero; other unparseable text throws NumberFormatException.
		return  Double.parseDouble(s);
	}
	/**
	 * 返回字段整数部分
	 * @param value
	 * @return
	 */
	public static String getInterger(Double value){
		// A null value becomes "null", and -3.7 gives "-3". E notation such as 1.23456789E7 is
		// written out in full first, so 12345678.9 gives "12345678".
		String str = String.valueOf(value);
		if (str.contains("E")) {
			str = new BigDecimal(str).toPlainString();
		}
		if (str.indexOf(POINT)>0){
			String[] strs =  str.split("\\.");
			return strs[0];
		}
		return str;
	}

	/**
	 * 字符串是否为数字
	 * @param newStr
	 * @return
	 */
	public static Boolean isDouble(String newStr){
		Boolean flag = false;
		// Double.parseDouble trims spaces and accepts forms such as "NaN", "Infinity" and "1.5f",
		// so these count as numbers. Null or bad text is caught and gives false.
		try{
			Double.valueOf(Double.parseDouble(newStr));
			flag = true;
		}catch(Exception e){
			flag = false;
		}
		return flag;
	}

	public static boolean doubleIsZero(double num) {
		double precision = 0.000001;
		return Math.abs(num) < precision;
	}

	/**
	 *
	 * @param nowStr 当前值
	 * @param otherStr 对比值
	 * @return
	 */
	public static Double getCompareValue(String nowStr, String otherStr){
		if (StrUtil.isEmpty(nowStr) || StrUtil.isEmpty(otherStr)){
			return null;
		}
		double d1 = Double.parseDouble(nowStr);
		double d2 = Double.parseDouble(otherStr);
		if (doubleIsZero(d2)) {
			return null;
		}
		// Relative change of now against other, rounded to two places, so "12" against "10" gives
		// 0.2. Non-numeric text throws.
		double result = ((d1 - d2) / d2);
		BigDecimal bd = BigDecimal.valueOf(result).setScale(2,BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}
	public static Double getCompareValue(Double nowValue, Double otherValue){
		if (nowValue==null || otherValue==null){
			return null;
		}
		//d2为0，返回null
		if (doubleIsZero(otherValue)) {
			return null;
		}
		double result = ((nowValue - otherValue) / otherValue);
		BigDecimal bd = BigDecimal.valueOf(result).setScale(2,BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}
	public static Double getCompareValue(Integer nowValue, Integer otherValue){
		if (nowValue==null || otherValue==null){
			return null;
		}
		//d2为0，返回null
		if (doubleIsZero(otherValue)) {
			return null;
		}
		// The Integer and Long overloads widen to double for the zero check and divide by a
		// double, so 15 against 10 gives 0.5.
		double result = ((nowValue - otherValue) / Double.parseDouble(otherValue.toString()));
		BigDecimal bd = BigDecimal.valueOf(result).setScale(2,BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}
	public static Double getCompareValue(Long nowValue, Long otherValue){
		if (nowValue==null || otherValue==null){
			return null;
		}
		//d2为0，返回null
		if (doubleIsZero(otherValue)) {
			return null;
		}
		double result = ((nowValue - otherValue) / Double.parseDouble(otherValue.toString()));
		BigDecimal bd = BigDecimal.valueOf(result).setScale(2,BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * 两个数比值
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static Double getTwoValueCompare(Double d1, Double d2){
		if (d1==null || d2==null){
			return null;
		}
		//d2为0，返回null
		if (doubleIsZero(d2)) {
			return null;
		}
		// E.g. 1 over 3 gives 0.33.
		BigDecimal bd = BigDecimal.valueOf(d1/d2).setScale(2,BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * 两个数比值
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static Double getTwoValueCompare(Long d1, Long d2){
		if (d1==null || d2==null){
			return null;
		}
		//d2为0，返回null
		if (doubleIsZero(d2)) {
			return null;
		}
		// Multiplying by 1.0 forces floating division, so 2 and 3 give 0.67 instead of 0.
		BigDecimal bd = BigDecimal.valueOf(d1*1.0/d2).setScale(2,BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

}
