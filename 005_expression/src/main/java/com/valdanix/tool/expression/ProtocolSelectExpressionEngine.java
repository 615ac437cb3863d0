/*
 * Routes each expression to an engine chosen by its prefix: the constructor loads one instance per
 * EngineProtocol by reflection, and eval strips the matched prefix before delegating.
 */
package com.valdanix.tool.expression;

import java.util.HashMap;
import java.util.Map;

/**
 * 引擎选择器
 **/
public class ProtocolSelectExpressionEngine implements IExpressionEngine {

    private final Map<EngineProtocol, IExpressionEngine> engineMap = new HashMap<>();


    public ProtocolSelectExpressionEngine() {
        for (EngineProtocol protocol : EngineProtocol.values()) {
            try {
                // Any class that cannot be found or instantiated fails construction with a
                // RuntimeException, so every listed class must be on the classpath.
                IExpressionEngine engine = (IExpressionEngine) Class.forName(protocol.getClassFullName()).newInstance();
                engineMap.put(protocol, engine);
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                throw new RuntimeException(e);
            }

        }
    }

    @Override
    public Object eval(String expression, Map<String, Object> context) {
        EngineProtocol engineProtocol = selectProtocol(expression);
        if (engineProtocol == null) {
            throw new RuntimeException("protocol is not support");
        }
        expression = engineProtocol.getPureExpression(expression);
        return engineMap.get(engineProtocol).eval(expression, context);
    }

    private EngineProtocol selectProtocol(String expression) {
        // Checks protocols in declaration order and returns the first match, or null when none
        // matches, which eval turns into an exception.
        for (EngineProtocol protocol : EngineProtocol.values()) {
            if (protocol.isProtocol(expression)) {
                return protocol;
            }
        }
        return null;
    }
}
