/*
 * Contract for handlers that upsert a ConsistencyLog and report their type as a string.
 */
package com.valdanix.tool.consistency.handler;

import com.valdanix.tool.consistency.entity.ConsistencyLog;

public interface IConsistencyHandler {

    boolean upsert(ConsistencyLog consistencyLog);

    String getType();
}
