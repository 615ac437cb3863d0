package com.valdanix.tool.led.api.dto;

import lombok.Data;

/**
 * 节目区域（节目中的字段，暂无读取方）
 */
@Data
public class Rect {
}
