/*
 * Lombok @Data holder for one monitored item: its code, a decimal value, a computed level as
 * integer and as text, a list of doubles, and a flag that starts true.
 */
package com.valdanix.tool.water.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

@Data
public class SectionsWaterQualityVO {

    @Schema(description = "值")
    private String itemCode;

    @Schema(description = "值")
    private BigDecimal value;

    @Schema(description = "水质计算后的等级--MonitoringLevelEnum")
    private Integer levelCal;

    @Schema(description = "水质计算后的等级--MonitoringLevelEnum")
    private String levelCalStr;

    @Schema(description = "集合")
    private List<Double> valueList;

    @Schema(description = "是否")
    private Boolean bool = true;

}
