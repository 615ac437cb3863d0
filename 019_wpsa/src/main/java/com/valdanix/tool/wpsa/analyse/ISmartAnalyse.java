/*
 * Common contract for analyses: input of type T, result of type R.
 */
package com.valdanix.tool.wpsa.analyse;

public interface ISmartAnalyse<T,R> {
    public R analyse(T t);
}
