/*
 * Input for ManningSedimentAnalyse: speed and depth series plus the pipe's geometry and roughness,
 * which the Manning formula needs in consistent units.
 */
package com.valdanix.tool.wpsa.analyse;

import lombok.Data;

import java.util.List;

@Data
public class ManningSedimentData {

    private  List<Double> waterSpeeds;
    private List<Double> waterDeeps;

    /**
     * 管道粗糙系数
     */
    private double n;

    /**
     * 管道直径
     */
    private double diameter;
    /**
     * 进水点高程
     */
    private double startElevation;
    /**
     * 出水点高程
     */
    private double endElevation;
    /**
     * 管道长度
     */
    private double pipeLength;


}
