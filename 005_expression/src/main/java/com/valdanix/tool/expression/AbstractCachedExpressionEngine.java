/*
 * Caches the compiled form of each expression string for 120 seconds after it is written, so
 * repeated eval calls with the same text skip compilation; subclasses supply preCompile and
 * doEval.
 */
package com.valdanix.tool.expression;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 表达式引擎抽象类，将预编译过程缓存
 **/
public abstract class AbstractCachedExpressionEngine<T> implements IExpressionEngine {

    private final Cache<String, T> cache = CacheBuilder.newBuilder()
            .initialCapacity(100000)
            .concurrencyLevel(10)
            .expireAfterWrite(120, TimeUnit.SECONDS)
            .build();


    @Override
    public Object eval(String expression, Map<String, Object> context) {
        // On a miss or after expiry the text is compiled and stored before evaluation; the context
        // map is never part of the cache key.
        T t = cache.getIfPresent(expression);
        if (t == null) {
            t = preCompile(expression);
            cache.put(expression, t);
        }
        return doEval(t, context);
    }


    protected abstract T preCompile(String expression);

    protected abstract Object doEval(T t, Map<String, Object> context);


}
