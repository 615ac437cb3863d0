/*
 * Retries consistency logs still pending with status 0, and deletes old ones; it runs only when
 * handleHistory is called. Pending rows inside a time window are read oldest-first in batches of
 * size and passed to ConsistencyHandlerManager, and ConsistencyHandlerAspect turns each handler
 * call into a status update. Afterwards, rows past the retention age are deleted. A null tenantId
 * drops the tenant filter in both steps.
 */
package com.valdanix.tool.consistency;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.valdanix.tool.consistency.entity.ConsistencyLog;
import com.valdanix.tool.consistency.mapper.ConsistencyLogMapper;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class ConsistencyScheduler {

    @Resource
    private ConsistencyLogMapper mapper;
    @Resource
    private ConsistencyHandlerManager manager;
    /**
     * Minimum age in minutes before a pending row is retried, which leaves fresh rows to the queue
     * consumer; a failed handler call resets update time, so the next retry waits this long again.
     */
    @Value("${consistency.handler.min:2}")
    private int beforeMin;
    /**
     * Pending rows last updated more than maxDay days ago are no longer retried, though they stay
     * until cleanHistory removes them.
     */
    @Value("${consistency.handler.maxDay:10}")
    private int maxDay;
    @Value("${consistency.retainDay:30}")
    private int retainDay;

    /**
     * 处理并且清除过期历史
     * @param tenantId
     * @param size
     */
    public void handleHistory(String tenantId, int size){
        doHandleHistory(tenantId, size);
        cleanHistory(tenantId);
    }

    public void handleHistory(int size){
        doHandleHistory(null, size);
        cleanHistory(null);
    }

    /**
     * 清除历史
     */
    public void cleanHistory(String tenantId){
        // Zero or negative retainDay turns deletion off.
        if(retainDay <=0){
            return;
        }
        try {
            final LocalDateTime now = LocalDateTime.now();
            LambdaQueryWrapper<ConsistencyLog> wrapper = Wrappers.lambdaQuery(ConsistencyLog.class);
            if(tenantId != null){
                wrapper.eq(ConsistencyLog::getTenantId, tenantId);
            }
            // Deletes by update time alone, whatever the status: with the default 30, any row not
            // updated in the last 30 days goes, pending ones included.
            wrapper.lt(ConsistencyLog::getUpdateTime, now.minusDays(retainDay));
            mapper.delete(wrapper);
        }catch (Exception e){
            // Failures are logged and swallowed so handleHistory still returns normally.
            log.error("清除日志失败",e);
        }
    }

    /**
     * 处理超时未被操作的日志
     * @param tenantId
     * @param size 批处理大小
     */
    private void doHandleHistory(String tenantId, int size){
        List<ConsistencyLog> clogs;
        // Always reads the first page of rows not yet seen in this pass, so a row that stays
        // pending (e.g. no handler for its type) is not read again. The loop stops at the first
        // batch smaller than size.
        Set<Long> seen = new HashSet<>();
        // Example with size 100: batches of 100, 100 and 37 take three fetches; an exact multiple
        // of size needs one extra fetch that returns an empty list.
        do {
            clogs = fetch(tenantId, size, seen);
            for(ConsistencyLog clog : clogs){
                seen.add(clog.getId());
                try {
                    // Per-row failures are logged and skipped so one bad row does not stop the
                    // batch.
                    manager.upsert(clog);
                } catch (Exception e){
                    log.error("更新失败:{}",clog, e);
                }
            }
        } while (clogs.size() == size);
    }

    /**
     * 提取数据来处理
     * @param tenantId
     * @param size 批处理大小
     */
    private List<ConsistencyLog> fetch(String tenantId, int size, Set<Long> seen){
        Page<ConsistencyLog> page = new Page<>(0, size);
        OrderItem orderItem = new OrderItem();
        //更新时间排序 升序
        orderItem.setColumn("update_time");
        orderItem.setAsc(true);
        page.setOrders(Arrays.asList(orderItem));
        final LocalDateTime now = LocalDateTime.now();
        LambdaQueryWrapper<ConsistencyLog> wrapper = Wrappers.lambdaQuery();
        if(tenantId != null){
            wrapper.eq(ConsistencyLog::getTenantId, tenantId);
        }
        wrapper.eq(ConsistencyLog::getStatus, 0)
                //只处理beforeMin分钟之前更新的日志
                .lt(ConsistencyLog::getUpdateTime, now.minusMinutes(beforeMin))
                //最多处理maxDay天内更新的日志
                .ge(ConsistencyLog::getUpdateTime, now.minusDays(maxDay))
                .notIn(!seen.isEmpty(), ConsistencyLog::getId, seen);
        page = mapper.selectPage(page, wrapper);
        return page.getRecords();
    }
}
