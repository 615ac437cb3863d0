/*
 * Tests ProtocolSelectExpressionEngine.eval, which takes a "protocol:expression" string and the
 * map built by context(). The protocol prefix matches in any case, and an input with no prefix or
 * with an unrecognised prefix throws a RuntimeException.
 */
package com.valdanix.tool.expression;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ProtocolSelectExpressionEngineTest {

    private final ProtocolSelectExpressionEngine engine = new ProtocolSelectExpressionEngine();

    /**
     * Each test gets a fresh map holding a = 20, so the expected results below follow from that
     * value.
     */
    private Map<String, Object> context() {
        Map<String, Object> ctx = new HashMap<>();
        ctx.put("a", 20);
        return ctx;
    }

    @Test
    void aviatorEvaluatesWithContext() {
        // With a = 20, 20*2+1 gives 41, returned as a Long. The upper-case prefix in the next line
        // still picks the same evaluator.
        assertEquals(41L, engine.eval("aviator:a*2+1", context()));
        assertEquals(3L, engine.eval("AVIATOR:1+2", context()));
    }

    @Test
    void enjoyRendersWithContext() {
        // The enjoy protocol renders a template rather than computing a number, so #(a+1) with a =
        // 20 gives the String "21".
        assertEquals("21", engine.eval("enjoy:#(a+1)", context()));
    }

    @Test
    void missingOrUnknownProtocolThrows() {
        assertThrows(RuntimeException.class, () -> engine.eval("a*2", context()));
        assertThrows(RuntimeException.class, () -> engine.eval("groovy:a*2", context()));
    }
}
