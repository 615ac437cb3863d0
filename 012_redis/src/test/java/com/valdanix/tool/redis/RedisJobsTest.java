/*
 * Integration tests for RedisLock, RedisDelayQueue and DelayTaskExecutor against a Redis server on
 * localhost port 6379. A nested Spring Boot host declares the lock and two delay queues with
 * separate keys, so the queue test and the executor tests do not share data. Each test deletes its
 * Redis key first, because state persists in the server between runs. The executor tests poll
 * until a deadline instead of sleeping a fixed time, then stop the executor before asserting.
 */
package com.valdanix.tool.redis;

import com.valdanix.tool.redis.lock.RedisLock;
import com.valdanix.tool.redis.queue.DelayTaskExecutor;
import com.valdanix.tool.redis.queue.RedisDelayQueue;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.core.StringRedisTemplate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest(classes = RedisJobsTest.Host.class, properties = {"spring.redis.host=127.0.0.1", "spring.redis.port=6379"})
class RedisJobsTest {

    // Concrete String queue; each key gets its own lock key by appending ":lock".
    static class TextDelayQueue extends RedisDelayQueue<String> {
        TextDelayQueue(String key) {
            super(key, key + ":lock");
        }
    }

    @SpringBootApplication
    static class Host {
        @Bean
        RedisLock redisLock() {
            return new RedisLock();
        }

        @Bean
        TextDelayQueue queue() {
            return new TextDelayQueue("test:delay-queue");
        }

        @Bean
        TextDelayQueue taskQueue() {
            return new TextDelayQueue("test:delay-task-queue");
        }
    }

    @Autowired
    StringRedisTemplate redis;
    @Autowired
    RedisLock lock;
    // There are two TextDelayQueue beans, so these two fields are resolved by matching their names
    // to the bean methods queue and taskQueue.
    @Autowired
    TextDelayQueue queue;
    @Autowired
    TextDelayQueue taskQueue;

    @Test
    void lockIsHeldByItsRequestIdUntilReleasedOrExpired() throws Exception {
        String key = "test:lock";
        redis.delete(key);
        // After lock the key carries a positive TTL, so a lock that is never released still
        // expires.
        assertTrue(lock.lock(key, "r1", 1));
        assertTrue(redis.getExpire(key) > 0);
        // While r1 holds the key, another request id cannot take it either at once or after
        // waiting; the timed attempt must actually spend the full 200 ms.
        assertFalse(lock.tryLock(key, "r2"));
        long start = System.nanoTime();
        assertFalse(lock.tryLock(key, "r2", 200, TimeUnit.MILLISECONDS));
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(200));
        // Release only succeeds for the holder's request id, so r2 cannot free r1's lock.
        assertFalse(lock.release(key, "r2"));
        assertTrue(lock.release(key, "r1"));

        // The last argument 1 acts as the lease here: after 1.5 s the key has expired and r3 gets
        // it with no wait.
        assertTrue(lock.tryLock(key, "r2", 0, TimeUnit.SECONDS, 1));
        Thread.sleep(1500);
        assertTrue(lock.tryLock(key, "r3", 0, TimeUnit.SECONDS, 60));
        // Release without a request id frees the key whoever holds it, which lets r4 lock it next.
        lock.release(key);
        assertTrue(lock.tryLock(key, "r4"));
        assertTrue(lock.release(key, "r4"));
    }

    @Test
    void queueHandsOutOnlyDueItemsInDueOrder() throws Exception {
        redis.delete("test:delay-queue");
        // Items are added out of order; after 400 ms "second" (200 ms) and "first" (0 ms) are due,
        // while "later" (60 s) is not.
        queue.add("second", 200, TimeUnit.MILLISECONDS);
        queue.add("first", 0, TimeUnit.MILLISECONDS);
        queue.add("later", 60, TimeUnit.SECONDS);
        Thread.sleep(400);

        // countFetch counts only due items, while countALL counts every stored item.
        assertEquals(2, queue.countFetch());
        assertEquals(3, queue.countALL());
        // fetch hands out due items earliest first and removes them, which is why the counts drop
        // from 2 and 3 to 0 and 1; fetch(1) caps the batch at one.
        assertEquals(Collections.singletonList("first"), queue.fetch(1));
        assertEquals(Collections.singletonList("second"), queue.fetch());
        assertEquals(0, queue.countFetch());
        assertEquals(1, queue.countALL());
        // With only "later" left nothing is due, and fetch returns an empty list rather than null.
        assertTrue(queue.fetch(10).isEmpty());
    }

    @Test
    void executorRunsEachItemOnceWhenDue() throws Exception {
        redis.delete("test:delay-task-queue");
        Map<String, Long> dueAt = new ConcurrentHashMap<>();
        List<String> ran = new CopyOnWriteArrayList<>();
        Map<String, Long> ranAt = new ConcurrentHashMap<>();
        // The handler records each item and when it ran, so the test can check both single runs
        // and timing.
        DelayTaskExecutor<String> executor = new DelayTaskExecutor<String>("test", 10, 2, taskQueue, item -> {
            ran.add(item);
            ranAt.put(item, System.currentTimeMillis());
        }) {
        };
        executor.start();
        for (String item : Arrays.asList("a", "b", "c")) {
            // While scheduling, ran is normally still empty, so the delays come out as 300, 600
            // and 900 ms for a, b and c as dueAt grows.
            int delay = 300 * (ran.size() + dueAt.size() + 1);
            // Recorded just before schedule, so it never exceeds the executor's own due time, and
            // an early run is caught without false alarms.
            dueAt.put(item, System.currentTimeMillis() + delay);
            executor.schedule(item, delay, TimeUnit.MILLISECONDS);
        }
        // "far" is due in an hour and must stay queued; it is the single item countALL finds at
        // the end.
        executor.schedule("far", 1, TimeUnit.HOURS);

        long deadline = System.currentTimeMillis() + 10_000;
        while (ran.size() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        executor.stop();
        // Gives the executor time to settle after stop, so any extra run would show up in ran
        // before the checks.
        Thread.sleep(1200);

        assertEquals(3, ran.size());
        assertTrue(ran.containsAll(Arrays.asList("a", "b", "c")));
        dueAt.forEach((item, due) -> assertTrue(ranAt.get(item) >= due, item + " ran early"));
        assertEquals(1, taskQueue.countALL());
    }

    @Test
    void executorPutsBackItemsItsPoolRejects() throws Exception {
        redis.delete("test:delay-task-queue");
        List<String> ran = new CopyOnWriteArrayList<>();
        // One thread with a SynchronousQueue rejects a second task while the first still runs,
        // which drives the executor's rejection path.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new SynchronousQueue<>());
        DelayTaskExecutor<String> executor = new DelayTaskExecutor<String>("one", 10, pool, taskQueue, item -> {
            // Each run parks for 300 ms, so b arrives while a still holds the only thread.
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(300));
            ran.add(item);
        }) {
        };
        // Both items are due at once and queued before start, so they are ready together when the
        // executor begins.
        taskQueue.add("a", 0, TimeUnit.MILLISECONDS);
        taskQueue.add("b", 0, TimeUnit.MILLISECONDS);
        executor.start();

        long deadline = System.currentTimeMillis() + 6_000;
        while (ran.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        executor.stop();
        // The pool is passed in from outside, so the test shuts it down itself.
        pool.shutdown();

        assertTrue(ran.containsAll(Arrays.asList("a", "b")), "ran " + ran);
        // Nothing is left in Redis: the rejected item went back to the queue and ran later instead
        // of being lost.
        assertEquals(0, taskQueue.countALL());
    }
}
