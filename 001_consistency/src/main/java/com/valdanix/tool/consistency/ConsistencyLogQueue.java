/*
 * Bounded in-memory buffer of up to 1000 logs between ConsistencyAspect, which offers without
 * blocking and gets false when full, and the consumer thread, which blocks in take().
 */
package com.valdanix.tool.consistency;

import com.valdanix.tool.consistency.entity.ConsistencyLog;

import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.stereotype.Component;

@Component
public class ConsistencyLogQueue {
    private LinkedBlockingQueue<ConsistencyLog> queue = new LinkedBlockingQueue<>(1000);

    public boolean offer(ConsistencyLog log){
        return queue.offer(log);
    }

    public ConsistencyLog take() throws InterruptedException {
        return queue.take();
    }
}
