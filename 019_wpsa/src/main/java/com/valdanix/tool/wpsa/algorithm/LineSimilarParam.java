/*
 * Tunable settings for comparing two series; Lombok @Data adds accessors, and every field has a
 * default.
 */
package com.valdanix.tool.wpsa.algorithm;

import lombok.Data;

/**
 * 判断两条线之间相似度的模型参数
 */
@Data
public class LineSimilarParam {


    /**
     * FFT 过滤参数
     */
    private int fftFilterNum = 5;
    /**
     * 标准差过滤条件，标准差低于这个系数，视为完全相似
     */
    private double stdThreshold = 0.01;
    /**
     * 平滑滤波卷积核大小
     */
    private int slideWindow = 5;

    private double multi = 0.5;

}
