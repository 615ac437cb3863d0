package com.valdanix.tool.wpsa.rainpattern;

import lombok.Data;

/**
 * 降水模型： 单峰-双峰-三峰-多峰
 *
 */
@Data
public class RainPattern {

    /**
     * 降水模型
     */
    private RainPatternEnum pattern;
    /**
     * 特征值
     */
    private Integer featureValue = 0;

    /**
     * 降雨波峰数
     */
    private Integer peekCategory;

    /**
     * 最大降雨量的索引
     */
    private Integer maxRainIndex = 0;

    /**
     * 最大降雨量
     */
    private Double maxRain = 0D;

    /**
     * 总降雨量
     */
    private Double totalRain = 0D;

}
