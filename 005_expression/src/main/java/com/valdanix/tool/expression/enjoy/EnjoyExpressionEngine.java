/*
 * Turns each expression into an Enjoy template and renders it to a String with the context, so
 * results are always text; the shared engine gets StrKit methods and Math static methods once, at
 * class load.
 */
package com.valdanix.tool.expression.enjoy;

import com.jfinal.kit.StrKit;
import com.jfinal.template.Engine;
import com.jfinal.template.Template;
import com.valdanix.tool.expression.AbstractCachedExpressionEngine;

import java.util.Map;

public class EnjoyExpressionEngine extends AbstractCachedExpressionEngine<Template> {
    private final static Engine engine = Engine.use();

    static {
        // 添加常用 StrKit.notBlank
        engine.addSharedMethod(new StrKit());
        // 数学计算函数，大部分直接共用
        engine.addSharedStaticMethod(Math.class);
    }

    @Override
    protected Template preCompile(String expression) {
        return engine.getTemplateByString(expression);
    }

    @Override
    protected Object doEval(Template t, Map<String, Object> context) {
        return t.renderToString(context);
    }
}
