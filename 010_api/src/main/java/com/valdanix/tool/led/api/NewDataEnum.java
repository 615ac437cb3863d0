/*
 * Flags whether configuration data is the latest, with 1 for new and 0 for not new.
 */
package com.valdanix.tool.led.api;

/**
 * 配置数据是否为最新
 */
public enum NewDataEnum {
    NEW(1),
    NOT_NEW(0);

    private final Integer value;

    NewDataEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
