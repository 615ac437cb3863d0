package com.valdanix.tool.consistency.api;

import com.valdanix.tool.consistency.entity.ConsistencyLog;

/**
 * Handlers are keyed by getType, so each type must be unique. Returning true from upsert marks the
 * log status 1.
 */
public interface IConsistencyHandler {
	/**
	 * 更新消息状态
	 * @param consistencyLog 更新状态为1的目标
	 * @return 是否更新成功
	 */
	boolean upsert(ConsistencyLog consistencyLog);
	/**
	 * 得到消息的类型
	 * @return 消息类型
	 */
	String getType();
}
