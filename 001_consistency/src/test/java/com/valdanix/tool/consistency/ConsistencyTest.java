/*
 * Spring Boot integration tests for the consistency log. Each test starts from an empty
 * consistency_log table and inserts rows either directly or through the annotated service.
 * Awaitility then polls until status goes from 0 to 1 or updateTime moves forward, because
 * handling happens off the calling thread. The tests pin down the expected outcomes: a true
 * handler marks a row done, a false or throwing handler leaves it pending with a newer updateTime,
 * and the history sweep handles, skips or deletes rows by age and type.
 */
package com.valdanix.tool.consistency;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.*;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.valdanix.tool.consistency.TestApp.Order;
import com.valdanix.tool.consistency.TestApp.OrderService;
import com.valdanix.tool.consistency.entity.ConsistencyLog;
import com.valdanix.tool.consistency.mapper.ConsistencyLogMapper;

import jakarta.annotation.Resource;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.util.ReflectionTestUtils;

@SpringBootTest(classes = TestApp.class)
class ConsistencyTest {
    @Resource OrderService service;
    @Resource ConsistencyLogMapper mapper;
    @Resource ConsistencyLogQueue queue;
    @Resource ConsistencyHandlerManager manager;
    @Resource ConsistencyScheduler scheduler;

    @BeforeEach
    void clean() {
        // An empty lambda query wrapper matches every row, so counts such as the selectCount of 1
        // below see only this test's data.
        mapper.delete(Wrappers.lambdaQuery(ConsistencyLog.class));
    }

    /**
     * Inserts a pending row whose ids derive from the type, e.g. type F gives bizId b-F and
     * outerId o-F. updateTime is cut to whole seconds to match the truncated old values that later
     * isAfter checks compare against.
     */
    private ConsistencyLog row(String type, LocalDateTime updated) {
        ConsistencyLog log = new ConsistencyLog();
        log.setTenantId("t1");
        log.setBizId("b-" + type);
        log.setOuterId("o-" + type);
        log.setType(type);
        log.setStatus(0);
        log.setCreateTime(updated);
        log.setUpdateTime(updated.withNano(0));
        mapper.insert(log);
        return log;
    }

    /**
     * Re-reads by the id the insert filled in; the result is null once the row is deleted, which
     * the cleanup test checks.
     */
    private ConsistencyLog read(ConsistencyLog log) {
        return mapper.selectById(log.getId());
    }

    @Test
    void annotatedMethodIsLoggedAndHandled() {
        // One annotated call returns the method's own result and leaves one row whose type comes
        // from @Consistency(type = "X") and whose ids come from the Order.
        assertEquals("saved b1", service.save(new Order("t1", "b1", "o1")));
        ConsistencyLog log = mapper.selectOne(Wrappers.lambdaQuery(ConsistencyLog.class).eq(ConsistencyLog::getBizId, "b1"));
        assertEquals("X", log.getType());
        assertEquals("o1", log.getOuterId());
        assertEquals("t1", log.getTenantId());
        // XHandler returns true, so the row is expected to reach status 1 asynchronously within 10
        // seconds.
        await().atMost(Duration.ofSeconds(10)).until(() -> read(log).getStatus() == 1);

        // A bizId of a single space is expected to be rejected with a message naming bizId, and no
        // second row is written, so the count stays 1.
        RuntimeException e = assertThrows(RuntimeException.class, () -> service.save(new Order("t1", " ", "o2")));
        assertTrue(e.getMessage().contains("bizId"));
        assertEquals(1L, mapper.selectCount(null));
    }

    @Test
    void failedOrThrowingHandlerKeepsPendingWithNewerTime() {
        // The row is an hour old with no nanoseconds, so it equals the stored updateTime exactly
        // and any rewrite is visibly later.
        LocalDateTime old = LocalDateTime.now().minusHours(1).withNano(0);
        ConsistencyLog f = row("F", old);
        // Offering straight to the queue bypasses the annotation; FHandler returns false, so the
        // row is expected to stay at 0 while updateTime moves past old.
        assertTrue(queue.offer(f));
        await().atMost(Duration.ofSeconds(10)).until(() -> read(f).getUpdateTime().isAfter(old));
        assertEquals(0, read(f).getStatus());

        ConsistencyLog e = row("E", old);
        // Calling the manager directly lets EHandler's IllegalStateException reach the caller, yet
        // the row is still expected to stay pending with a newer updateTime.
        assertThrows(IllegalStateException.class, () -> manager.upsert(e));
        assertEquals(0, read(e).getStatus());
        assertTrue(read(e).getUpdateTime().isAfter(old));
    }

    @Test
    void handleHistoryRetriesPendingEndsOnUnknownTypeAndCleansOld() {
        // Five rows. NONE has no handler; pending and fresh are type X, 20 minutes and 0 minutes
        // old; beyondMaxDay is an X row 11 days old; expired is an F row 21 days old.
        LocalDateTime now = LocalDateTime.now();
        ConsistencyLog unknown = row("NONE", now.minusMinutes(30));
        ConsistencyLog pending = row("X", now.minusMinutes(20));
        ConsistencyLog fresh = row("X", now);
        ConsistencyLog beyondMaxDay = row("X", now.minusDays(11));
        ConsistencyLog expired = row("F", now.minusDays(21));

        // handleHistory(1) runs on a separate thread and is aborted if it takes longer than 20
        // seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> scheduler.handleHistory(1));

        // Expected outcome: only the 20-minute-old X row reaches status 1. The unknown type, the
        // brand-new row and the 11-day-old row all stay at 0, and the 21-day-old row is gone.
        assertEquals(1, read(pending).getStatus());
        assertEquals(0, read(unknown).getStatus());
        assertEquals(0, read(fresh).getStatus());
        assertEquals(0, read(beyondMaxDay).getStatus());
        assertNull(read(expired));
    }

    @Test
    void closeShutsDownStartedWorkers() throws Exception {
        // The consumer is wired by hand with its own queue, and poolSize is set to 1 by reflection
        // before init. That way close is checked against this instance's workers alone, not the
        // Spring bean's.
        ConsistencyConsumer c = new ConsistencyConsumer();
        c.manager = manager;
        c.mapper = mapper;
        c.logQueue = new ConsistencyLogQueue();
        ReflectionTestUtils.setField(c, "poolSize", 1);
        c.init();
        ConsistencyLog x = row("X", LocalDateTime.now());
        assertTrue(c.logQueue.offer(x));
        await().atMost(Duration.ofSeconds(10)).until(() -> read(x).getStatus() == 1);
        // The private workers executor is read by reflection. awaitTermination returning true
        // within 5 seconds shows that close shut it down.
        c.close();
        assertTrue(((ExecutorService) ReflectionTestUtils.getField(c, "workers")).awaitTermination(5, TimeUnit.SECONDS));
    }
}
