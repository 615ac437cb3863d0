/*
 * Something with an on/off flag that DeviceFlowAnalyseNode sets.
 */
package com.valdanix.tool.wpsa.analyse;

public interface IActiveStatus {
    boolean isActive();

    void setActive(boolean active);
}
