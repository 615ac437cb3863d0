package com.valdanix.tool.consistency.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在业务方法上：方法成功执行后，为其第一个 IConsistently 参数记录一条一致性日志。
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Consistency {
	/**
	 * 消息类型，对应 IConsistencyHandler.getType
	 * @return 消息类型
	 */
	String type();
}
