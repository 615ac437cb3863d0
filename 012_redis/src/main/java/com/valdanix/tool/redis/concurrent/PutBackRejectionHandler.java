package com.valdanix.tool.redis.concurrent;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Blocks the submitting thread until a worker takes the rejected task from the pool's queue,
 * instead of dropping it. If the wait is interrupted, the task is not run.
 */
public class PutBackRejectionHandler implements RejectedExecutionHandler {

	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		try {
			executor.getQueue().put(r);
		} catch (InterruptedException e) {
			// ignore
		}
	}
}
