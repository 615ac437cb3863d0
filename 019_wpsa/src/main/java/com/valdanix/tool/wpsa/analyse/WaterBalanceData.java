package com.valdanix.tool.wpsa.analyse;

import lombok.Data;

/**
 * 水平衡数据
 *
 */
@Data
public class WaterBalanceData {

    /**
     * 流入
     */
    private double in;
    /**
     * 流出
     */
    private double out;
}
