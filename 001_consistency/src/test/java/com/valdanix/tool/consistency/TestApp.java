/*
 * Spring Boot host for the consistency tests. It scans the library package and its mappers and
 * registers a MyBatis-Plus pagination interceptor for MariaDB. It also supplies one annotated
 * service and three handlers with fixed outcomes (true, false, exception), which the tests pick by
 * log type.
 */
package com.valdanix.tool.consistency;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.valdanix.tool.consistency.api.Consistency;
import com.valdanix.tool.consistency.api.IConsistencyHandler;
import com.valdanix.tool.consistency.api.IConsistently;
import com.valdanix.tool.consistency.entity.ConsistencyLog;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/** Test host: what a caller of the library hands in. */
@SpringBootApplication(scanBasePackages = "com.valdanix.tool.consistency")
@MapperScan("com.valdanix.tool.consistency.mapper")
public class TestApp {

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // With this interceptor in the context, any paged MyBatis-Plus query is written in the
        // MariaDB dialect.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
        return interceptor;
    }

    /**
     * The getters are written out because record accessors are named tenantId() and so on, not
     * getTenantId() as IConsistently requires.
     */
    public record Order(String tenantId, String bizId, String outerId) implements IConsistently {
        public String getTenantId() { return tenantId; }
        public String getBizId() { return bizId; }
        public String getOuterId() { return outerId; }
    }

    @Component
    public static class OrderService {
        /**
         * Type X ties this method's log rows to XHandler. The body only builds a string, so the
         * log row is the side effect the tests observe.
         */
        @Consistency(type = "X")
        public String save(Order order) { return "saved " + order.bizId(); }
    }

    @Component
    public static class XHandler implements IConsistencyHandler {
        public boolean upsert(ConsistencyLog log) { return true; }
        public String getType() { return "X"; }
    }

    @Component
    public static class FHandler implements IConsistencyHandler {
        /**
         * Always returns false, for the pending-and-retry cases of type F.
         */
        public boolean upsert(ConsistencyLog log) { return false; }
        public String getType() { return "F"; }
    }

    @Component
    public static class EHandler implements IConsistencyHandler {
        /**
         * Throws instead of returning, so the tests can check that an exception leaves the row
         * pending.
         */
        public boolean upsert(ConsistencyLog log) { throw new IllegalStateException("outer system down"); }
        public String getType() { return "E"; }
    }
}
