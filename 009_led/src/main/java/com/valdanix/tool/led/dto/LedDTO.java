/*
 * Lombok @Data generates the accessors; configuration receives one of these with one
 * LedConfigurationDTO per display section.
 */
package com.valdanix.tool.led.dto;

import java.util.List;

import lombok.Data;

/**
 * LED 板配置：所选版式模板及各分屏的配置
 */
@Data
public class LedDTO {
    private Long id;
    private String facilityId;
    private String tenantId;
    private LedTemplateDTO ledTempDTO;
    private List<LedConfigurationDTO> ledConfigurationDTOList;
}
