/*
 * Lombok @Data carrier; getLedTemplateDTO returns a list of these for one format.
 */
package com.valdanix.tool.led.dto;

import lombok.Data;

/**
 * led_template 一行：版式(formatId)下的单个模板
 */
@Data
public class LedTemplateDTO {
    private Long id;
    private Long formatId;
    private Integer type;
    private String tenantId;
}
