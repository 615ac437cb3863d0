package com.valdanix.tool.wpsa.rainpattern;

import lombok.Data;

/**
 * 降雨分段：一场降雨的起止索引、降水量、最大降水强度及降雨小时数
 */
@Data
public class RainSegmentation {

    /**
     * 本场降雨开始节点索引下标
     */
    private Integer startIndex;

    /**
     * 本场降雨结束节点索引下标
     */
    private Integer endIndex;

    /**
     * 总降水量
     */
    private Double totalRain = 0D;

    /**
     * 最大降水强度
     */
    private Double maxRain = 0D;

    /**
     * 最大降水强度出现的索引
     */
    private Integer maxRainIndex;

    /**
     * 降雨总小时数（离散） [startIndex,endIndex]
     */
    private Integer totalRainHours = 0;
}
