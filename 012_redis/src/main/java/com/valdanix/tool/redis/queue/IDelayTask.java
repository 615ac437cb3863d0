/*
 * Callback that processes one item taken from a delay queue.
 */
package com.valdanix.tool.redis.queue;

public interface IDelayTask<T> {
	
	void doTask(T t);

}
