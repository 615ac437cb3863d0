/*
 * Returns data of type T looked up by a string identifier.
 */
package com.valdanix.tool.wpsa.analyse;

public interface IDataFetcher<T> {
    public T getData(String id);
}
