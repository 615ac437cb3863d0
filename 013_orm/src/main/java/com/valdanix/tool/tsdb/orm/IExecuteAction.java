package com.valdanix.tool.tsdb.orm;

import com.baidubce.services.tsdb.TsdbClient;
import com.valdanix.tool.tsdb.orm.describer.BeanDescriber;

/**
 * 外部命令，直接操作原生的TsdbClient客户端
 *
 * @param <T>
 */
public interface IExecuteAction<T> {
    /**
     * 执行
     *
     * @param tsdbClient
     * @param beanDescriber
     * @return
     */
    T doAction(TsdbClient tsdbClient, BeanDescriber beanDescriber);
}
