/*
 * Wraps a value with a counter that only grows, so callers can tell unmarked, marked once and
 * marked more than once apart.
 */
package com.valdanix.tool.waterpipe;

/**
 * 带标记计数的包装对象
 */
public class MarkedCount<T> {
    protected T t;
    private int count = 0;

    public MarkedCount(T t) {
        this.t = t;
    }

    public void mark() {
        count++;
    }

    public boolean isMarked() {
        return count > 0;
    }

    public boolean isMarkedMulti() {
        return count > 1;
    }

    public T get() {
        return t;
    }
}
