/*
 * Polls a delay queue on its own thread and runs each fetched item through an IDelayTask on a
 * worker pool. start sets the shared running flag and launches the polling thread, schedule adds
 * items only while that flag is set, and stop clears the flag so the loop exits at its next check.
 * Items that the pool refuses are put back on the queue with no delay.
 */
package com.valdanix.tool.redis.queue;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.valdanix.tool.redis.concurrent.PutBackRejectionHandler;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DelayTaskExecutor<T> {
	
	private static final Logger log = LoggerFactory.getLogger(DelayTaskExecutor.class);
	
	private static final int DEFAULT_SLEEP_MS = 1000;
	
	private AtomicBoolean running = new AtomicBoolean(false);
	
	private int fetchBatch;
	
	private ExecutorService executor;
	
	private IDelayQueue<T> delayQueue;
	
	private IDelayTask<T> delayTask;
	
	private String name;
	
	public DelayTaskExecutor(String name, int fetchBatch, int coreSize, 
		IDelayQueue<T> delayQueue, IDelayTask<T> delayTask) {
		// A SynchronousQueue holds no waiting tasks, so once all coreSize workers are busy, a
		// further submission goes to the rejection handler instead of waiting in a queue.
		this(name, fetchBatch, new ThreadPoolExecutor(coreSize, coreSize, 120L, TimeUnit.SECONDS, 
				new SynchronousQueue<Runnable>(),
				new ThreadFactoryBuilder().setNameFormat(name + "-worker-%s").build(), 
				new PutBackRejectionHandler()), delayQueue, delayTask);
		// Idle workers end after the 120 s keep-alive, so the pool keeps no threads long after stop,
		// and start can still use it again.
		((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
	}
	
	
	public DelayTaskExecutor(String name, int fetchBatch, ExecutorService executor, 
			IDelayQueue<T> delayQueue, IDelayTask<T> delayTask) {
		this.name = name;
		this.executor = executor;
		this.delayQueue = delayQueue;
		this.fetchBatch = fetchBatch;
		this.delayTask = delayTask;
	}
	
	
	/**
	 * After an empty fetch the loop waits one second before polling again, and after a non-empty
	 * one it polls again at once. An exception from fetching or putting back is logged, the loop
	 * pauses one second, and then it continues.
	 */
	private void initRunning(){
		while(running.get()){
			try{
				List<T> list = delayQueue.fetch(fetchBatch);
				if(list.isEmpty()){
					sleepMs(DEFAULT_SLEEP_MS);
				}
				
				for(T t : list){
					try{
						executor.submit(new Runnable(){
						    
                            @Override
                            public void run() {
                                // Exceptions from the task are logged here, so one failing item
                                // does not affect other items.
                                try{
                                    delayTask.doTask(t);
                                } catch (Exception e) {
                                    log.error("do execute delay task error", e);
                                }
                            }
						    
						});
					} catch(RejectedExecutionException e){
						// The item has left the queue already, so it is put back to be fetched again.
						delayQueue.add(t, 0, TimeUnit.MILLISECONDS);
						// Pauses before submitting the rest of this batch, giving busy workers
						// time to finish.
						sleepMs(DEFAULT_SLEEP_MS);
					}
				}
			} catch (Exception e) {
				log.error("execute delay task error", e);
				sleepMs(DEFAULT_SLEEP_MS);
			}
		}
	}
	
	
	public void schedule(T t, int delay, TimeUnit unit) {
        if (!running.get()) {
            throw new RuntimeException("DelayTaskExecutor is not started, please invoke "
                + "the start method before use it");
        }
        delayQueue.add(t, delay, unit);
    }
	
	
	@PostConstruct
	public void start(){
		running.set(true);
		// Each call starts another polling thread.
		new Thread(this::initRunning, name + "-delayTask-main-thread").start();
	}
	
	
	@PreDestroy
	public void stop(){
		// Only the flag is cleared; the executor is not shut down, so tasks already submitted
		// still run.
		running.set(false);
	}
	
	
	/**
	 * An interrupt only cuts the sleep short; only the running flag ends the polling loop.
	 */
	private void sleepMs(int ms){
		try{
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		    // ignore
		}
	}

}
