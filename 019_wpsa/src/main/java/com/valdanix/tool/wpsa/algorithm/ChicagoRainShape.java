/*
 * Builds a Chicago-style design storm as a list of rainfall intensities, one per step from 0 to
 * total duration t, peaking at fraction r of t.
 */
package com.valdanix.tool.wpsa.algorithm;

import java.util.ArrayList;
import java.util.List;

/**
 * 芝加哥雨型
 * 
 *
 */

public class ChicagoRainShape {

    public static int RAINSTORM_CONSTANT = 167;

    /**
     * 生成雨型
     */
    public static List<Double> generateRain(ChicagoRainShapeParam param) {
        double trt = param.getT() * param.getR();
        double ap = param.getParamA1() * (1 + param.getParamC() * Math.log10(param.getParamP())) / RAINSTORM_CONSTANT;
        List<Double> rainfallPattern = new ArrayList<Double>();
        // With the defaults t=120 and step=1, d runs 0..120 inclusive, giving 121 values.
        for (double d = 0; d <= param.getT(); d += param.getStep()) {
            double it = 0;
            if (d <= trt) {
                // At d equal to trt the distance is zero, so the peak is ap*b/b^(1+n).
                it = ap * ((1 - param.getN()) * (trt - d) / param.getR() + param.getB())
                        / Math.pow((trt - d) / param.getR() + param.getB(), 1 + param.getN());
            } else {
                it = ap * ((1 - param.getN()) * (d - trt) / (1 - param.getR()) + param.getB())
                        / Math.pow((d - trt) / (1 - param.getR()) + param.getB(), 1 + param.getN());
            }
            rainfallPattern.add(it);
        }
        return rainfallPattern;
    }

}
