/*
 * Routes a consistency log to the IConsistencyHandler whose getType() equals the log's type,
 * building the type-to-handler map once from every handler bean at startup.
 */
package com.valdanix.tool.consistency;

import com.valdanix.tool.consistency.entity.ConsistencyLog;
import com.valdanix.tool.consistency.api.IConsistencyHandler;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Component
@Slf4j
public class ConsistencyHandlerManager {

    @Resource
    List<IConsistencyHandler> handlers;
    /**
     * Filled once in init() and only read afterwards, by consumer workers and by
     * ConsistencyScheduler.
     */
    private Map<String, IConsistencyHandler> map;

    @PostConstruct
    public void init(){
        //重复的type，就直接抛出异常
        this.map = handlers.stream()
                .collect(Collectors.toMap(IConsistencyHandler::getType, Function.identity()));
    }

    public void upsert(ConsistencyLog consistencyLog){
        IConsistencyHandler handler = map.get(consistencyLog.getType());
        if(handler != null){
            handler.upsert(consistencyLog);
        } else {
            // With no handler the row's status stays 0, so the scheduler keeps finding it while it
            // is inside its time window.
            log.info("类型:[{}]找不到处理器", consistencyLog.getType());
        }
    }
}
