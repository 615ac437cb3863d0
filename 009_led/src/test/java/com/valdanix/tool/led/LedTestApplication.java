/*
 * Spring Boot test host that registers MyBatis mappers from the led mapper package.
 */
package com.valdanix.tool.led;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@MapperScan("com.valdanix.tool.led.mapper")
public class LedTestApplication {
}
