/*
 * Drains ConsistencyLogQueue on a dedicated daemon thread, started at bean init, and hands each
 * log to a pool of poolSize workers. Each worker waits for the log row to become visible in the
 * database, then passes it to ConsistencyHandlerManager.upsert. A row that never shows up keeps
 * status 0 for ConsistencyScheduler to pick up later. close() joins the loop thread before
 * shutting the pool, so no task is submitted to a pool that is already shut down.
 */
package com.valdanix.tool.consistency;

import com.valdanix.tool.consistency.entity.ConsistencyLog;
import com.valdanix.tool.consistency.mapper.ConsistencyLogMapper;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.annotation.Resource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class ConsistencyConsumer extends Thread {

    @Resource
    ConsistencyHandlerManager manager;
    @Resource
    ConsistencyLogQueue logQueue;
    @Resource
    ConsistencyLogMapper mapper;

    /**
     * Used as both core and maximum size, so the pool never holds more than poolSize threads; with
     * a SynchronousQueue any task beyond that goes to the rejection handler below.
     */
    @Value("${consistency.worker.poolSize:4}")
    private int poolSize;

    /**
     * With the default 5 the row is looked up 6 times, sleeping 100 ms after each of the first 5
     * misses, about 500 ms in all.
     */
    @Value("${consistency.maxRetry:5}")
    private int maxRetry;

    private ExecutorService workers;
    private volatile boolean isRunning = false;

    @PostConstruct
    public void init(){
        this.workers =
                new ThreadPoolExecutor(
                        poolSize,
                        poolSize,
                        120L,
                        TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(),
                        new CustomizableThreadFactory("consistency-log-consumer-worker"),
                        new RejectedExecutionHandler() {
                            @Override
                            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                                // block until a worker is free to take the task
                                try {
                                    executor.getQueue().put(r);
                                } catch (InterruptedException e) { }
                            }
                        });
        this.setName("consistency-log-consumer");
        this.setDaemon(true);
        // Started last because run() submits to workers, which must already be set.
        this.start();
    }

    @PreDestroy
    public void close(){
        isRunning = false;
        // The interrupt wakes take() so the loop can see isRunning is false and exit; join waits
        // for that. Then the workers, whose threads are not daemons, are let go.
        this.interrupt();
        try {
            this.join();
        } catch (InterruptedException e) { }
        workers.shutdown();
    }

    @Override
    public void run() {
        isRunning = true;
        while (isRunning) {
            try {
                final ConsistencyLog consistencyLog = logQueue.take();
                log.info("收到消息：{}", consistencyLog);
                workers.submit(()->{
                    int count = 0;
                    boolean txIsSubmit = false;
                    // wait until the log row is visible, i.e. the transaction has been committed
                    do {
                        ++count;
                        // Only checks visibility; the queued object, not the fetched row, goes to
                        // the handler.
                        if(mapper.selectById(consistencyLog.getId()) != null) {
                            txIsSubmit = true;
                            break;
                        }
                        if(count > maxRetry) {
                            break;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {}
                    } while (true);
                    if(txIsSubmit) {
                        manager.upsert(consistencyLog);
                    } else {
                        log.info("消息：{} 当前执行失败，需要等待执行，原因：事务未提交", consistencyLog);
                    }
                });
            } catch (Exception e) {
                // Also catches the InterruptedException that close() causes in take(); the loop
                // condition then sees isRunning false and the thread ends.
                log.error("一致性处理出错",e);
            }
        }
    }
}
