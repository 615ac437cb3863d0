/*
 * MyBatis-Plus mapper for LED templates. It adds select and delete by primary key, a lookup of a
 * format's templates and a per-tenant listing. The service uses the format lookup to cap how many
 * configurations one request may carry.
 */
package com.valdanix.tool.led.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.valdanix.tool.led.dto.LedTemplateDTO;
import com.valdanix.tool.led.dto.TempDTO;
import com.valdanix.tool.led.entity.LedTemplate;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface LedTemplateMapper extends BaseMapper<LedTemplate> {
    int deleteByPrimaryKey(Long id);


    LedTemplate selectByPrimaryKey(Long id);


    List<LedTemplateDTO> selectByFormatId(@Param("formatId") Long formatId);


    List<TempDTO> getTemp(String tenantId);
}
