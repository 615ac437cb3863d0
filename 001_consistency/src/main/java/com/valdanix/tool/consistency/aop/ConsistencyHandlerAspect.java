/*
 * Records the result of every IConsistencyHandler.upsert call on the ConsistencyLog arguments it
 * was given. A true result sets status 1; any other result or a thrown error sets status 0. The
 * update time is refreshed either way.
 */
package com.valdanix.tool.consistency.aop;

import com.valdanix.tool.consistency.entity.ConsistencyLog;
import com.valdanix.tool.consistency.mapper.ConsistencyLogMapper;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Aspect
@Component
@Order
public class ConsistencyHandlerAspect {

    @Resource
    ConsistencyLogMapper mapper;

    @Pointcut("execution(* com.valdanix.tool.consistency.api.IConsistencyHandler.upsert(..))")
    public void point(){}

    @Around("point()")
    public Object annotationAround(ProceedingJoinPoint jp) throws Throwable {
        Object[] args = jp.getArgs();
        try {
            final Object returnVal = jp.proceed(args);
            // The result is read through its string form, case-insensitively: Boolean.TRUE or
            // "True" gives 1, while false or "yes" gives 0.
            if(Boolean.parseBoolean(returnVal.toString())){
                updateLog(args, 1);
            } else {
                updateLog(args, 0);
            }
            return returnVal;
        } catch (Throwable throwable){
            // Marks the row pending with a new update time before rethrowing.
            updateLog(args, 0);
            throw throwable;
        }
    }

    private void updateLog(Object[] args, int status){
        for(Object obj : args){
            if(obj instanceof ConsistencyLog){
                ConsistencyLog log = (ConsistencyLog)obj;
                log.setStatus(status);
                log.setUpdateTime(LocalDateTime.now());
                mapper.updateById(log);
            }
        }
    }
}
