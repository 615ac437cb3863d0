/*
 * MyBatis-Plus entity for table led_template with a database-assigned id; formatId groups the
 * templates of one format.
 */
package com.valdanix.tool.led.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@Data
@TableName("led_template")
public class LedTemplate {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long formatId;
    private Integer type;
    private String tenantId;
}
