/*
 * Runtime-visible class annotation whose name element gives the metric name a bean maps to,
 * defaulting to empty.
 */
package com.valdanix.tool.tsdb.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Metric {

    /**
     * @return metric name
     */
    String name() default "";

}
