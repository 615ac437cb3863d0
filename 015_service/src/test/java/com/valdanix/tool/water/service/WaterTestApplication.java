package com.valdanix.tool.water.service;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/** 测试宿主：与 README 中的宿主写法一致 */
@SpringBootApplication(scanBasePackages = "com.valdanix.tool.water")
@MapperScan("com.valdanix.cloud.water.mapper.basic")
public class WaterTestApplication {
}
