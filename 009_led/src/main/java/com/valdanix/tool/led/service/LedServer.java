/*
 * Declares the LED program operations: create returns an Integer id, while update and publish take
 * an id to act on.
 */
package com.valdanix.tool.led.service;

import com.valdanix.tool.led.api.dto.LedProgram;
import com.valdanix.tool.led.dto.LedConfigurationDTO;

import java.util.List;

public interface LedServer {
    Integer create(LedProgram program);

    void update(LedProgram program, Integer id);
    void publish(Integer id);

    /**
     * 按分屏组成一个节目下发，返回节目 id
     */
    Integer issued(List<LedConfigurationDTO> ledConfigurationDTOList);
}
