package com.valdanix.tool.wpsa.algorithm;

import lombok.Data;

/**
 * 雨洪模拟： 降雨模拟水位变化配置
 */
@Data
public class RiverLevelPredictParam2 {

    // 多项式底数
    private Double baseNum = 1.23;
    // 基础降雨量
    private Double baseRain = 16.0;
    // 转换为计算降雨量的系数
    private Double rainScale = 3.0;

    // 是否需要使用 baseRain  rainScale 校正计算降雨量
    private Boolean isNormalizeRain = true;
    // 基础吸收率
    private Integer baseRatio = 103;
    // 水位每高出基准水位 1，吸收率减少的值
    private Integer adaptRatioStep = 200;
    // 最大吸收率
    private Integer adaptRatioMax = 330;
    // 最小吸收率
    private Integer adaptRatioMin = 90;
    // 自适应吸收率的基准水位
    private Double adaptBaseLevel = 3.0;
    // 是否需要根据当前水位使用 adaptRatioStep 调整吸收率，否则使用 baseRatio
    private Boolean isAdaptRatio = true;

    // 窗口大小
    private Integer windowSize = 18;
    // 自然消耗率 按照分段指定不同的 自然消耗率系数
    private Double[] recedesRates;
    // 自然消耗率对应的分段水位上限
    private Double[] recedesRateLevels;
}
