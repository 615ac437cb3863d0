package com.valdanix.tool.wpsa.analyse;

import lombok.Data;

/**
 * 管网阻断点需要的数据
 *
 */
@Data
public class PipeBlockData {

    /**
     * 瞬间水位
     */
    private double waterLevel;
    /**
     * 瞬间水速
     */
    private double waterSpeed;
}
