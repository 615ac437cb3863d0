/*
 * Contract for a queue whose items become fetchable once their delay has passed.
 */
package com.valdanix.tool.redis.queue;

import java.util.List;
import java.util.concurrent.TimeUnit;

public interface IDelayQueue<T> {
	
	void add(T t, int delay, TimeUnit unit);
	
	List<T> fetch(int limit);
	
	List<T> fetch();
	
	long countFetch();
	
	long countALL();

}
