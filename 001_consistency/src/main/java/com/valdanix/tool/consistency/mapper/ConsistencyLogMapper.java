/*
 * MyBatis-Plus mapper that gives ConsistencyLog the generic CRUD methods of BaseMapper and
 * declares no methods of its own.
 */
package com.valdanix.tool.consistency.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.valdanix.tool.consistency.entity.ConsistencyLog;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ConsistencyLogMapper extends BaseMapper<ConsistencyLog> {

}
