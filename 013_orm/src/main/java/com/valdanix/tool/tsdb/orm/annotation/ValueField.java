package com.valdanix.tool.tsdb.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表示值字段
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ValueField {
    /**
     * @return 值名
     */
    String name() default "";

    /**
     *
     * @return 值类型(DOUBLE, LONG, STRING)
     */
    String type() default "";

    /**
     * 是否作为count字段，可不填
     */
    boolean isCount() default false;

}
