/*
 * Evaluates an expression string against a map of named variables.
 */
package com.valdanix.tool.expression;

import java.util.Map;

/**
 * 表达式引擎接口
 **/
public interface IExpressionEngine {

    Object eval(String expression, Map<String, Object> context);
}
