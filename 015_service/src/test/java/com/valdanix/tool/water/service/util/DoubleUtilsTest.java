/*
 * Pins down DoubleUtils by asserting concrete results for null, unparseable text, rounding,
 * truncation and ratio inputs, all within one test method.
 */
package com.valdanix.tool.water.service.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DoubleUtilsTest {

    @Test
    void formattingFixingAndComparing() {
        // Null renders as "/", while fixStringNumber below renders null or unparseable text as
        // zero padded to the requested decimals.
        assertEquals("/", DoubleUtils.doubleToString(null));
        assertEquals("2.0", DoubleUtils.doubleToString(2.0));
        assertEquals("/", DoubleUtils.getString(null));
        assertEquals(0.0, DoubleUtils.nullToZero(null));

        // 2.675 has no exact binary form and is stored just below 2.675, so expecting 2.68 means
        // rounding works on the decimal text; "1.25" to 1.3 shows half-up rather than half-even.
        assertEquals(2.68, DoubleUtils.fixNumber(2.675, 2));
        assertEquals(1.3, DoubleUtils.fixNumber("1.25", 1));
        assertEquals("1.50", DoubleUtils.fixStringNumber(1.5, 2));
        assertEquals("4", DoubleUtils.fixStringNumber(3.6, 0));
        assertEquals("0.000", DoubleUtils.fixStringNumber((Double) null, 3));
        assertEquals("0", DoubleUtils.fixStringNumber((Double) null, 0));
        assertEquals("0.000", DoubleUtils.fixStringNumber("abc", 3));

        assertEquals(0.0, DoubleUtils.parseDouble(null));
        // parseDouble maps null to 0 but lets a NumberFormatException escape on bad text.
        assertThrows(NumberFormatException.class, () -> DoubleUtils.parseDouble("x"));
        // getInterger truncates toward zero (-3.7 gives "-3") and prints large values without
        // exponent notation.
        assertEquals("-3", DoubleUtils.getInterger(-3.7));
        assertEquals("12345678", DoubleUtils.getInterger(12345678.9));
        assertEquals("0", DoubleUtils.getInterger(0.0001));
        assertTrue(DoubleUtils.isDouble("1e3"));
        assertFalse(DoubleUtils.isDouble("abc"));

        // Expected as (a-b)/b: (12-10)/10=0.2, (5-10)/10=-0.5, (4-2)/2=1.0; a zero base or empty
        // text gives null.
        assertEquals(0.2, DoubleUtils.getCompareValue("12", "10"));
        assertNull(DoubleUtils.getCompareValue("12", "0"));
        assertNull(DoubleUtils.getCompareValue("", "10"));
        assertEquals(-0.5, DoubleUtils.getCompareValue(5.0, 10.0));
        assertEquals(0.5, DoubleUtils.getCompareValue(3, 2));
        assertEquals(1.0, DoubleUtils.getCompareValue(4L, 2L));
        assertNull(DoubleUtils.getCompareValue(1L, 0L));
        // Expected as a/b rounded to two places: 1/3 gives 0.33, 2/3 gives 0.67; a divisor of 1e-7
        // gives null.
        assertEquals(0.33, DoubleUtils.getTwoValueCompare(1L, 3L));
        assertEquals(0.67, DoubleUtils.getTwoValueCompare(2.0, 3.0));
        assertNull(DoubleUtils.getTwoValueCompare(1.0, 0.0000001));
    }
}
