/*
 * Filters LED lookups by template, format or facility id and type; Lombok generates the accessors.
 */
package com.valdanix.tool.led.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class LedQueryDTO {
    @ApiModelProperty("led单个模板id")
    private Long templateId;

    @ApiModelProperty("led版式id(多个templateId)")
    private Long formatId;

    @ApiModelProperty("设施id")
    private String facilityId;
    /**
     * The type is an Integer here, unlike the String in LedConfigurationDTO.
     */
    @ApiModelProperty("type")
    private Integer type;
}
