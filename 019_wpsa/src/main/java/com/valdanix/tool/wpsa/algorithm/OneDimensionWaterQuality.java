/*
 * Gives the concentration at distance r from C0, flow speed, dispersion and decay; k is divided by
 * the seconds in a day, so it is taken per day while ux is in m/s.
 */
package com.valdanix.tool.wpsa.algorithm;

public class OneDimensionWaterQuality {

    public static int ONE_DAY_SEC = 24 * 60 * 60;

    /**
     * 根据一维数据推断外推数据
     *
     * @param param 模型参数
     * @param r     距离
     * @return 预测某点的浓度值
     */
    public static double predictDensity(OneDimensionWaterQualityParam param, double r) {
        return param.getParamC0() * Math.exp(
                param.getUx() * r / (2 * param.getParamDx()) * (1 - Math.sqrt(
                        1 + 4 * param.getK() * param.getParamDx() / (ONE_DAY_SEC * param.getUx()
                                * param.getUx()))));
    }
}
