/*
 * Turns a MyBatis-Plus serializable getter reference into its database column name, using the
 * framework's per-entity column cache.
 */
package com.valdanix.tool.wawa.mybatisplus;

import com.baomidou.mybatisplus.core.toolkit.LambdaUtils;
import com.baomidou.mybatisplus.core.toolkit.support.ColumnCache;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.core.toolkit.support.SerializedLambda;

import java.util.Map;

import org.apache.ibatis.reflection.property.PropertyNamer;

/**
 * mybatisPlus 的工具类
 *
 */
public class MybatisPlusUtil {

    /**
     * 获取某个列名
     */
    public static <T> String columnsToString(SFunction<T, ?> column) {
        // For a reference such as X::getUserName, the method name "getUserName" becomes property
        // "userName", and after formatKey that property is the lookup key in the entity type's
        // column map.
        SerializedLambda lambda = LambdaUtils.resolve(column);
        Map<String, ColumnCache> cacheMap
                = LambdaUtils.getColumnMap(lambda.getInstantiatedType());
        String fieldName = PropertyNamer.methodToProperty(lambda.getImplMethodName());
        ColumnCache columnCache = cacheMap.get(LambdaUtils.formatKey(fieldName));
        return columnCache.getColumn();
    }
}
