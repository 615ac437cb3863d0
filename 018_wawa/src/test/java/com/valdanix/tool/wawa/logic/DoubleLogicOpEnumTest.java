/*
 * Checks DoubleLogicOpEnum operators, looked up by name without regard to case, against
 * comma-separated expression strings: eq, four comparisons, between with bracket ends, and any.
 */
package com.valdanix.tool.wawa.logic;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DoubleLogicOpEnumTest {

    /**
     * For an unknown name parseByName returns null, so this helper would throw a
     * NullPointerException; it is used only with known names.
     */
    private static boolean check(String op, Double value, String expression) {
        return DoubleLogicOpEnum.parseByName(op).check(value, expression);
    }

    @Test
    void equalityMatchesAnyListedValue() {
        // eq is true if the value equals any listed number; non-numeric items or a null value give
        // false rather than an exception.
        assertTrue(check("eq", 2.0, "1,2,3"));
        assertTrue(check("EQ", 2.5, "2.5"));
        assertFalse(check("eq", 4.0, "1,2,3"));
        assertFalse(check("eq", 1.0, "a,b"));
        assertFalse(check("eq", null, "1"));
    }

    @Test
    void comparisonsAgainstOneValue() {
        assertTrue(check("gt", 10.1, "10"));
        assertFalse(check("gt", 10.0, "10"));
        assertTrue(check("ge", 10.0, "10"));
        assertFalse(check("ge", 9.9, "10"));
        assertTrue(check("lt", 9.9, "10"));
        assertFalse(check("lt", 10.0, "10"));
        assertTrue(check("le", 10.0, "10"));
        assertFalse(check("le", 10.1, "10"));
        // An unparseable bound yields false instead of throwing.
        assertFalse(check("gt", 11.0, "ten"));
        assertFalse(check("lt", null, "10"));
    }

    @Test
    void betweenHonoursOpenAndClosedEnds() {
        // A square bracket includes its end and a round one excludes it; bare "10,20" counts as
        // closed, and three values fail.
        assertTrue(check("between", 10.0, "[10,20]"));
        assertTrue(check("between", 20.0, "[10,20]"));
        assertFalse(check("between", 20.0, "[10,20)"));
        assertFalse(check("between", 10.0, "(10,20]"));
        assertTrue(check("between", 20.0, "(10,20]"));
        assertTrue(check("between", 15.0, "(10,20)"));
        assertTrue(check("between", 10.0, "10,20"));
        assertFalse(check("between", 25.0, "[10,20]"));
        assertFalse(check("between", 15.0, "[10,20,30]"));
    }

    @Test
    void anyAcceptsEverythingAndUnknownNamesGiveNull() {
        // any is true even when both value and expression are null.
        assertTrue(check("any", null, null));
        assertTrue(check("Any", 1.0, "whatever"));
        assertNull(DoubleLogicOpEnum.parseByName("ne"));
        assertNull(DoubleLogicOpEnum.parseByName(null));
    }
}
