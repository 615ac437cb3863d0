package com.valdanix.tool.wpsa.algorithm;

/**
 *管道填充度计算
 */
public interface IPipeFillDegree {
    /**
     * 计算精度为 1E-10
     */
    double PRECISION = 1E-10;
    /**
     * 根据水位高度计算填充度
     *
     * @param h 水位高度
     * @param d 管道直径
     * @return 填充度
     */
    double calDegreeByLevel(double h, double d);

    /**
     * 根据截面面积计算填充度
     *
     * @param area 水的截面面积
     * @param d    管道直径
     * @return 填充度
     */
    double calDegreeByArea(double area, double d);
}
