/*
 * Contract for configuring and issuing LED content and for reading templates and saved
 * configurations. The implementation validates and persists configurations, while the three read
 * methods pass through to mappers.
 */
package com.valdanix.tool.led.service;

import com.valdanix.tool.led.api.dto.LedProgram;
import com.valdanix.tool.led.dto.LedConfigurationDTO;
import com.valdanix.tool.led.dto.LedDTO;
import com.valdanix.tool.led.dto.LedQueryDTO;
import com.valdanix.tool.led.dto.LedTemplateDTO;
import com.valdanix.tool.led.dto.TempDTO;

import java.util.List;

public interface LedHuZhouService {
    LedProgram configuration(LedDTO ledDTO);

    List<LedTemplateDTO> getLedTemplateDTO(Long formatId);

    List<TempDTO> getTemp(String tenantId);

    List<LedConfigurationDTO> getConfiguration(LedQueryDTO dto);


}
