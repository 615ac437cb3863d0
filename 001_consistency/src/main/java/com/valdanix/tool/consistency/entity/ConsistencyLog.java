/*
 * MyBatis-Plus entity for one consistency_log row, which records a logged business call. The
 * database's auto-increment assigns the id, and after insert the id is readable from the object,
 * as the tests' selectById lookups rely on.
 */
package com.valdanix.tool.consistency.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 一致性日志，表 consistency_log。status 0 待处理，1 已处理。
 */
@Data
@TableName("consistency_log")
public class ConsistencyLog {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String tenantId;
    private String bizId;
    private String outerId;
    private String type;
    private Integer status;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
}
