/*
 * MyBatis-Plus entity for table led_configuration, whose id is assigned by the database
 * (IdType.AUTO). Lombok generates the accessors, and fields map to snake_case columns such as
 * template_id, is_new and program_id, which LedTest reads directly.
 */
package com.valdanix.tool.led.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * led_configuration 一行：一个分屏的配置
 */
@Data
@TableName("led_configuration")
public class LedConfiguration {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String name;
    private String content;
    private Integer fontSize;
    private String fontName;
    private Integer fontStyle;
    private String color;
    private Integer displayStyle;
    private Integer displaySpeed;
    private Long templateId;
    private Long formatId;
    private String facilityId;
    private Integer type;
    private String electronicId;
    private Integer isNew;
    private String tenantId;
    private Integer programId;
}
