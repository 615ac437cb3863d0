/*
 * Lombok @Data holder pairing a list of per-item readings with one combined level, kept as an
 * integer and as text that starts as "-".
 */
package com.valdanix.tool.water.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.util.List;

@Data
public class SectionsWaterQualityTotalVO {

    @Schema(description = "综合值 最差等级")
    private String levelCalMaxStr = "-";

    @Schema(description = "综合值 最差等级")
    private Integer levelCalMax;


    @Schema(description = "数值集合")
    private List<SectionsWaterQualityVO> valueList;

}
