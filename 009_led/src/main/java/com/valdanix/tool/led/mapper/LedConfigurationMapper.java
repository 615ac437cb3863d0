/*
 * MyBatis-Plus mapper for LED configuration rows, inheriting generic CRUD and adding one query
 * that turns a query DTO into configuration DTOs.
 */
package com.valdanix.tool.led.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.valdanix.tool.led.dto.LedConfigurationDTO;
import com.valdanix.tool.led.dto.LedQueryDTO;
import com.valdanix.tool.led.entity.LedConfiguration;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface LedConfigurationMapper extends BaseMapper<LedConfiguration> {

    List<LedConfigurationDTO> getConfiguration(LedQueryDTO dto);
}
