/*
 * Wraps every method annotated with @Consistency. The method runs first; then, if an argument
 * implements IConsistently, a pending log row with status 0 is inserted and offered to
 * ConsistencyLogQueue for immediate handling. That row carries the argument's tenant, biz and
 * outer ids and the annotation's type. When the queue is full, the row stays in the database for
 * ConsistencyScheduler. Any exception is logged with the arguments and rethrown unchanged.
 */
package com.valdanix.tool.consistency.aop;

import com.valdanix.tool.consistency.ConsistencyLogQueue;
import com.valdanix.tool.consistency.api.Consistency;
import com.valdanix.tool.consistency.api.IConsistently;
import com.valdanix.tool.consistency.entity.ConsistencyLog;
import com.valdanix.tool.consistency.mapper.ConsistencyLogMapper;

import jakarta.annotation.Resource;

import java.lang.reflect.Method;
import java.time.LocalDateTime;

import lombok.extern.slf4j.Slf4j;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Aspect
@Component
@Slf4j
@Order
public class ConsistencyAspect {
    @Resource
    ConsistencyLogMapper consistencyLogMapper;
    @Resource
    ConsistencyLogQueue queue;


    @Pointcut("@annotation(com.valdanix.tool.consistency.api.Consistency)")
    public void point(){}

    @Around("point()")
    public Object annotationAround(ProceedingJoinPoint jp) throws Throwable {
        final Method m = ((MethodSignature)jp.getSignature()).getMethod();
        Consistency consistency = m.getAnnotation(Consistency.class);
        String type = consistency.type();
        Object[] args = jp.getArgs();
        try {
            // Proceeds before logging, so the id check below throws only after the target method
            // has already completed.
            Object returnVal = jp.proceed(args);
            //保存入库，消息队列再处理
            for(Object arg : args) {
                // Only the first IConsistently argument is logged; the return below ends the loop.
                if (arg instanceof IConsistently) {
                    IConsistently entity = (IConsistently) arg;
                    if(!StringUtils.hasText(entity.getBizId()) || !StringUtils.hasText(entity.getOuterId())){
                        throw new RuntimeException("bizId 和 outerId 不能为空");
                    }
                    ConsistencyLog consistencyLog = new ConsistencyLog();
                    consistencyLog.setTenantId(entity.getTenantId());
                    consistencyLog.setBizId(entity.getBizId());
                    consistencyLog.setOuterId(entity.getOuterId());
                    consistencyLog.setType(type);
                    consistencyLog.setStatus(0);
                    consistencyLog.setCreateTime(LocalDateTime.now());
                    consistencyLog.setUpdateTime(LocalDateTime.now());
                    // After this insert the consumer looks the row up by consistencyLog.getId() to
                    // learn that the surrounding transaction, if any, has committed.
                    consistencyLogMapper.insert(consistencyLog);
                    // 尝试先把数据发送到数据到消息队列，如果失败则执行定时器
                    final boolean success = queue.offer(consistencyLog);
                    if(!success){
                        log.info("{} 队列处理已满，先存入数据库", consistencyLog);
                    }
                    return returnVal;
                }
            }
            return returnVal;
        }catch (Exception e){
            log.error("执行一致性操作失败:{}", args, e);
            throw e;
        }
    }
}
