/*
 * Table row in item_range that ties one indicator type and level to a value interval; IntervalUtil
 * parses scope, and a value inside that interval gets this level and its name.
 */
package com.valdanix.tool.water.api.dto;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

/**
 * 指标区间规则（item_range）
 */
@Data
@TableName("item_range")
public class ItemRange {

    /**
     * The database generates the id on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    @Schema(description = "指标类型--MonitorItemTypeEnum key")
    private String type;

    @Schema(description = "等级")
    private Integer level;

    @Schema(description = "等级名称")
    private String levelStr;

    /**
     * 区间写法：[ ] 为闭端，( ) 为开端，端点留空为无界，如 "[6,7.5)"、"(2,]"
     */
    @Schema(description = "区间")
    private String scope;

}
