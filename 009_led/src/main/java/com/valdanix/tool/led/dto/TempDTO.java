/*
 * Returns a format id with the number of templates it holds; Lombok @Data supplies accessors,
 * equals and toString.
 */
package com.valdanix.tool.led.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel(value = "TempDTO", description = "led模板反馈dto")
public class TempDTO {
    @ApiModelProperty("模板id")
    private Long formatId;

    @ApiModelProperty("模板个数")
    private Integer tempNum;
}
