/*
 * Lists each supported engine as a case-insensitive prefix plus the class name to load; isProtocol
 * matches the prefix and getPureExpression strips it.
 */
package com.valdanix.tool.expression;

public enum EngineProtocol {
    // 此处定义实现类
    Aviator("aviator:","com.valdanix.tool.expression.aviator.AviatorExpressionEngine"),
    Enjoy("enjoy:","com.valdanix.tool.expression.enjoy.EnjoyExpressionEngine"),
    ;

    private final String protocol;

    private final String classFullName;

    EngineProtocol(String protocol, String classFullName) {
        this.protocol = protocol;
        this.classFullName = classFullName;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getClassFullName() {
        return classFullName;
    }

    public boolean isProtocol(String expression) {
        final int len = protocol.length();
        if (expression == null || expression.length() < len) {
            return false;
        }
        // Compares only the first len characters, ignoring case, so "AVIATOR:1+2" matches
        // "aviator:"; a null or shorter string is rejected first so substring cannot fail.
        String substr = expression.substring(0, protocol.length());
        return substr.equalsIgnoreCase(protocol);
    }

    public String getPureExpression(String expression) {
        return expression.substring(protocol.length());
    }


}
