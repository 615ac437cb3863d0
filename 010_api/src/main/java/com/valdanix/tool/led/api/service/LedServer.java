/*
 * Interface for creating and updating LedProgram data, and for publishing a program, identified by
 * an Integer id, to a terminal or terminal group.
 */
package com.valdanix.tool.led.api.service;

import com.valdanix.tool.led.api.dto.LedProgram;

public interface LedServer {
    Integer create(LedProgram ledProgram);

    void update(LedProgram ledProgram, Integer programId);

    void publish(Integer programId, String terminal, Integer terminalGroupId);
}
