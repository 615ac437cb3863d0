/*
 * Holds the four inputs predictDensity reads; Lombok @Data generates their getters and setters.
 */
package com.valdanix.tool.wpsa.algorithm;

import lombok.Data;

@Data
public class OneDimensionWaterQualityParam {
    /**
     * 浓度C0
     */
    private double paramC0;
    /**
     * 流速ux（单位m/s）
     */
    private double ux;
    /**
     * 弥散系数Dx
     */
    private double paramDx;
    /**
     * 自净系数k
     */
    private double k;
}
