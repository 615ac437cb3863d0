package com.valdanix.tool.led.service;

import com.valdanix.tool.led.dto.LedProgram;

public interface LedServer {
    /**
     * Returns an Integer id, the same type update and publish take.
     */
    Integer create(LedProgram program);

    void update(LedProgram program, Integer id);
    void publish(Integer id);
}
