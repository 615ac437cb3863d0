/*
 * Configures an LED screen in one transaction. It validates the request, checks the number of
 * screen sections against the chosen format's templates, hands the sections to LedServer and
 * publishes the returned program, then rewrites the stored configuration rows. Old rows for the
 * facility are marked not-new before the new rows are inserted as new, so for that facility only
 * the latest set carries the new flag. The read methods pass straight to the two mappers, and
 * getConfiguration first requires four query fields.
 */
package com.valdanix.tool.led.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.valdanix.tool.led.api.dto.LedProgram;
import com.valdanix.tool.led.api.NewDataEnum;
import com.valdanix.tool.led.dto.LedConfigurationDTO;
import com.valdanix.tool.led.dto.LedDTO;
import com.valdanix.tool.led.dto.LedQueryDTO;
import com.valdanix.tool.led.dto.LedTemplateDTO;
import com.valdanix.tool.led.dto.TempDTO;
import com.valdanix.tool.led.entity.LedConfiguration;
import com.valdanix.tool.led.mapper.LedConfigurationMapper;
import com.valdanix.tool.led.mapper.LedTemplateMapper;
import com.valdanix.tool.led.service.LedHuZhouService;
import com.valdanix.tool.led.service.LedServer;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * LED 自定义接口实现类
 *
 * 包括配置LED并且下发，查询下发信息，查询LED模板
 **/
@Service
public class LedHuZhouServiceImpl implements LedHuZhouService {
    @Resource
    private LedTemplateMapper ledTemplateMapper;
    @Resource
    private LedConfigurationMapper ledConfigurationMapper;
    /**
     * Device-side client: configuration hands it the sections and publishes the program id it
     * returns.
     */
    @Resource
    private LedServer ledServer;

    /**
     * 根据LedDTO 配置LED 并下发
     *
     * @param ledDTO
     * @return 始终为 null
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public LedProgram configuration(LedDTO ledDTO) {
        /**
         * 数据校验
         */
        validateData(ledDTO);
        /**
         * 判断模板是否存在，判断分屏数量是否不超过模板数量
         */
        List<LedTemplateDTO> ledTemplateDTOList = ledTemplateMapper.selectByFormatId(ledDTO.getLedTempDTO().getFormatId());
        // Only a null result is rejected here; an empty template list instead fails the size check
        // below and ends in the else branch's exception.
        if (Objects.isNull(ledTemplateDTOList)) {
            throw new RuntimeException("请选择模板！");
        }
        List<LedConfigurationDTO> ledConfigurationDTOList = ledDTO.getLedConfigurationDTOList();
        /**
         * 持久化配置数据
         */
        // Built per call because SimpleDateFormat is not thread-safe; the eight-digit day stamp
        // becomes the name of every row inserted here.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//设置日期格式
        String name = df.format(System.currentTimeMillis());
        // Proceeds only when at least one section is given and sections do not outnumber
        // templates: with 3 templates, 3 sections pass while 4 throw.
        if (CollUtil.isNotEmpty(ledConfigurationDTOList) && (ledTemplateDTOList.size() >= ledConfigurationDTOList.size())) {
            /**
             * 按分区下发
             */
            Integer programId = ledServer.issued(ledConfigurationDTOList);

            /**
             * 发布
             */
            if (Objects.nonNull(programId)) {
                // Publishing is skipped when issuing gave no id, yet the rows below are still
                // saved, with a null program id.
                ledServer.publish(programId);
            }
            /**
             * 先删除原有数据，后插入新的数据
             */
            LambdaQueryWrapper<LedConfiguration> ledConfigurationLambdaQueryWrapper = new LambdaQueryWrapper<>();
            // One delete per section removes the earlier rows matching facility, format, that
            // section's template and type.
            for (LedConfigurationDTO dto : ledConfigurationDTOList) {
                ledConfigurationLambdaQueryWrapper.eq(LedConfiguration::getFacilityId, ledDTO.getFacilityId());
                ledConfigurationLambdaQueryWrapper.eq(LedConfiguration::getFormatId, ledDTO.getLedTempDTO().getFormatId());
                ledConfigurationLambdaQueryWrapper.eq(LedConfiguration::getTemplateId, dto.getTemplateId());
                ledConfigurationLambdaQueryWrapper.eq(LedConfiguration::getType, ledDTO.getLedTempDTO().getType());
                ledConfigurationMapper.delete(ledConfigurationLambdaQueryWrapper);
                // Clearing resets the conditions; without it each pass would AND the next template
                // id onto the earlier ones and match no rows once two ids differ.
                ledConfigurationLambdaQueryWrapper.clear();
            }
            /**
             * 先修改老的配置信息数据为非最新数据
             */
            ledConfigurationLambdaQueryWrapper.eq(LedConfiguration::getFacilityId, ledDTO.getFacilityId());
            List<LedConfiguration> ledConfigurations = ledConfigurationMapper.selectList(ledConfigurationLambdaQueryWrapper);
            // Rows are updated one by one by primary key, and this runs before the insert so the
            // new rows are not downgraded.
            ledConfigurations.forEach(c -> {
                c.setIsNew(NewDataEnum.NOT_NEW.getValue());
                ledConfigurationMapper.updateById(c);
            });
            /**
             * 开始插入新数据
             */
            ledConfigurationDTOList.forEach(led -> {
                // A new entity per row. Properties are copied first so the
                // fields set after override same-named DTO values.
                LedConfiguration ledConfiguration = new LedConfiguration();
                BeanUtils.copyProperties(led, ledConfiguration);
                // Every row from one call shares the day-stamp name, so two calls on the same day
                // store identically named rows.
                ledConfiguration.setName(name);
                ledConfiguration.setFacilityId(ledDTO.getFacilityId());
                ledConfiguration.setFormatId(ledDTO.getLedTempDTO().getFormatId());
                ledConfiguration.setType(ledDTO.getLedTempDTO().getType());
                ledConfiguration.setTenantId(ledDTO.getTenantId());
                ledConfiguration.setIsNew(NewDataEnum.NEW.getValue());
                ledConfiguration.setProgramId(programId);
                ledConfigurationMapper.insert(ledConfiguration);
            });

        } else {
            throw new RuntimeException("分屏数量应小于模板数量！");
        }
        return null;
    }

    @Override
    public List<LedTemplateDTO> getLedTemplateDTO(Long formatId) {
        // Same lookup that configuration uses for its size check, returned unchanged.
        return ledTemplateMapper.selectByFormatId(formatId);
    }

    @Override
    public List<TempDTO> getTemp(String tenantId) {
        return ledTemplateMapper.getTemp(tenantId);
    }

    @Override
    public List<LedConfigurationDTO> getConfiguration(LedQueryDTO dto) {

        // Hutool's Assert throws IllegalArgumentException with the given message at the first null
        // field; a null dto fails earlier with NullPointerException at the first getter.
        Assert.notNull(dto.getFacilityId(), "设施id为空");
        Assert.notNull(dto.getFormatId(), "版式的id为空");
        Assert.notNull(dto.getTemplateId(), "模板id为空");
        Assert.notNull(dto.getType(), "模板类型为空");

        return ledConfigurationMapper.getConfiguration(dto);
    }

    /**
     * 数据校验
     *
     * @param ledDTO
     */
    private void validateData(LedDTO ledDTO) {
        // Checks run in order and stop at the first failure; the list is only checked for null, so
        // an empty list passes here and is rejected later by the size check.
        if (Objects.isNull(ledDTO)) {
            throw new RuntimeException("配置的LED板不存在");
        }
        if (Objects.isNull(ledDTO.getId())) {
            throw new RuntimeException("请传入有效的led id");
        }
        if (Objects.isNull(ledDTO.getLedTempDTO())) {
            throw new RuntimeException("请传入有效的模板配置对应数据");
        }
        if (Objects.isNull(ledDTO.getLedTempDTO().getFormatId())) {
            throw new RuntimeException("请传入有效的版式 id");
        }
        if (Objects.isNull(ledDTO.getLedConfigurationDTOList())) {
            throw new RuntimeException("请传入有效的配置数据");
        }
    }
}
