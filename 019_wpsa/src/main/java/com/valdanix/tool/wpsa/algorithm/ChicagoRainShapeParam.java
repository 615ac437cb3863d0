package com.valdanix.tool.wpsa.algorithm;

import lombok.Data;

/**
 * 芝加哥雨型计算 参数
 * 
 *
 */

@Data
public class ChicagoRainShapeParam {

    // 暴雨公式中的设计A1
    private double paramA1;

    // 暴雨公式中的设计c
    private double paramC;

    // 暴雨公式中的设计b
    private double b;

    // 暴雨公式中的指数n
    private double n;

    // 重现期
    private double paramP = 2D;

    // 总历时，默认120
    private int t = 120;

    // 雨型参数
    private double r = 0.5;

    // 时间间隔
    private int step = 1;

}
