/*
 * Compiles expressions with the shared default Aviator evaluator and runs the cached compiled
 * Expression with the context map as variables; for example "a + b" with a=1 and b=2 yields 3.
 */
package com.valdanix.tool.expression.aviator;

import com.googlecode.aviator.AviatorEvaluator;
import com.googlecode.aviator.AviatorEvaluatorInstance;
import com.googlecode.aviator.Expression;
import com.valdanix.tool.expression.AbstractCachedExpressionEngine;

import java.util.Map;

public class AviatorExpressionEngine extends AbstractCachedExpressionEngine<Expression> {

    private final AviatorEvaluatorInstance aviatorEvaluator = AviatorEvaluator.getInstance();

    @Override
    protected Expression preCompile(String expression) {
        return aviatorEvaluator.compile(expression);
    }

    @Override
    protected Object doEval(Expression t, Map<String, Object> context) {
        return t.execute(context);
    }
}
