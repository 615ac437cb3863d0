package com.valdanix.tool.consistency.api;

/**
 * 需要记录一致性日志的业务对象。
 */
public interface IConsistently {
	/**
	 * @return 租户id
	 */
	String getTenantId();
	/**
	 * @return 业务id，不能为空
	 */
	String getBizId();
	/**
	 * @return 外部id，不能为空
	 */
	String getOuterId();
}
