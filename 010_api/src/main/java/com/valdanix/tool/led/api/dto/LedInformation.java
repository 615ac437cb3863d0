package com.valdanix.tool.led.api.dto;

import lombok.Data;

/**
 * LED 信息（节目中的字段，暂无读取方）
 */
@Data
public class LedInformation {
}
