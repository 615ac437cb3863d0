/*
 * Predicts a river level series from rainfall by walking forward one rainfall step at a time,
 * starting from the current level. Each step takes a weighted sum of the last windowSize rainfall
 * values, using decaying weights from calDistribution. That sum is divided by an absorption ratio
 * that may depend on the level so far, then the band's recession rate is subtracted. predict
 * checks the parameters before doPredict runs, and each new level feeds the next step's ratio and
 * recession rate.
 */
package com.valdanix.tool.wpsa.algorithm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 雨洪模拟： 并且使用拟合的方式给出各个水位的自然降水系数
 */
public class RiverLevelPredictCal2 {

    /**
     * 计算多项式分布， 指定基数和参与计算的长度 返回多项式的分布结果
     */
    private static List<Double> calDistribution(Double baseNum, Integer windowSize) {
        List<Double> results = new ArrayList<>(windowSize);

        for (int i = 0; i < windowSize; i++) {
            // Weights fall as powers of baseNum; for example, base 2 with window 2 gives 1/2 and
            // 1/4.
            results.add(1 / Math.pow(baseNum, i + 1));
        }

        double total = results.stream().mapToDouble(d -> d).sum();

        // Dividing by the total makes the weights sum to 1, so that example becomes 2/3 and 1/3.
        return results.stream().map(d -> d / total).collect(Collectors.toList());
    }

    // 通过给定水位和水位分段过滤计算当前应该应用的自然消退系数
    private static Double calRecedesRate(Double level, RiverLevelPredictParam2 param) {
        // Bands are scanned in order and the first upper bound above the level wins; with the
        // sample bands, 3.75 matches 3.8 and gives 0.00204.
        for (int i = 0; i < param.getRecedesRateLevels().length; i++) {
            if (level < param.getRecedesRateLevels()[i]) {
                return param.getRecedesRates()[i];
            }
        }
        // Any level at or above every bound uses the last rate.
        return param.getRecedesRates()[param.getRecedesRates().length - 1];
    }


    /**
     * @param current 当前水位
     * @param rains   降水量
     * @param param   预测参数
     * @return 预测水位
     */
    public static List<Double> doPredict(Double current, List<Double> rains, RiverLevelPredictParam2 param) {

        // 利用公式预先计算多项式分布
        List<Double> distributions = calDistribution(param.getBaseNum(), param.getWindowSize());
        List<Double> predictValues = new ArrayList<>();
        // 当前水位
        Double predictValue = current;
        // When normalisation is on, the caller's list is changed in place, so it must support set.
        rains = normalizeRains(rains, param);
        // Each output value uses window indices i down to i-windowSize+1, so the result has
        // rains.size() - windowSize values.
        for (int i = param.getWindowSize(); i < rains.size(); i++) {
            //  当前推算水位， 需要考虑的时长需要使用窗口大小
            double toCurrent = 0;
            // 根据当前推算水位计算的降水系数
            int rainRatio = adaptRainRatio(predictValue, param);

            for (int j = 0; j < param.getWindowSize(); j++) {
                // 根据水位计算的降水系数校正
                Double rain = rains.get(i - j) / rainRatio;
                toCurrent += distributions.get(j) * rain;
            }
            // 在加上降水数量之后， 减去自然消退速率 = 水位当前值
            predictValue = predictValue + toCurrent - calRecedesRate(predictValue, param);
            predictValues.add(predictValue);
        }

        return predictValues;
    }


    private static Integer adaptRainRatio(Double currentLevel, RiverLevelPredictParam2 param) {
        if (!param.getIsAdaptRatio()) {
            return param.getBaseRatio();
        }

        // With the defaults, a level of 3.5 gives 330 - (0.5 × 200) = 230, and the fractional part
        // is dropped by intValue.
        Integer ratio = param.getAdaptRatioMax() - Double.valueOf((currentLevel - param.getAdaptBaseLevel()) * param.getAdaptRatioStep()).intValue();
        // Clamping keeps the ratio within [adaptRatioMin, adaptRatioMax]: level 4.5 gives 30,
        // raised to 90, and level 2.5 gives 430, cut to 330.
        ratio = Math.max(ratio, param.getAdaptRatioMin());
        ratio = Math.min(ratio, param.getAdaptRatioMax());

        return ratio;
    }

    /**
     * 根据归一化配置做数据归一化
     */
    private static List<Double> normalizeRains(List<Double> rains, RiverLevelPredictParam2 param) {
        if (!param.getIsNormalizeRain()) {
            return rains;
        }
        for (int i = 0; i < rains.size(); i++) {
            if (rains.get(i) > param.getBaseRain()) {
                // Only the excess over baseRain is scaled: with defaults, 22 becomes 16 + 6/3 =
                // 18.
                rains.set(i, param.getBaseRain() + (rains.get(i) - param.getBaseRain()) / param.getRainScale());
            }
        }
        return rains;
    }


    /**
     * 给出的 rains 数组的长度必须大于窗口大小
     */
    public static List<Double> predict(Double current, List<Double> rains, RiverLevelPredictParam2 param) {
        // At least windowSize + 1 rainfall values are needed to produce any prediction.
        if (rains.size() <= param.getWindowSize()) {
            throw new RuntimeException("降雨量数据不够，需要超过窗口大小:" + param.getWindowSize());
        }
        if (param.getRecedesRateLevels() == null || param.getRecedesRates() == null) {
            throw new RuntimeException("需要配置分段自然落水系数");
        }
        // Rates and levels are paired by index in calRecedesRate, so the two arrays need matching
        // lengths.
        if (param.getRecedesRates().length != param.getRecedesRateLevels().length) {
            throw new RuntimeException("需要配置自然落水系数数量和分段水位，两者数量必须相等");
        }
        return RiverLevelPredictCal2.doPredict(current, rains, param);
    }


    public static void main(String[] args) {

        RiverLevelPredictParam2 param = new RiverLevelPredictParam2();
        // The final bound of 100.0 catches every higher level in the sample run.
        param.setRecedesRateLevels(new Double[]{3.6, 3.7, 3.8, 3.9, 4.0, 4.1, 4.2, 4.3, 4.4, 4.5, 4.6, 100.0});
        param.setRecedesRates(new Double[]{0.00100, 0.00153, 0.00204, 0.00257, 0.00300, 0.00350, 0.00400, 0.00452, 0.00552, 0.00712, 0.00920, 0.01062});

        Double currentLevel = 3.38;
        List<Double> rains = Arrays.asList(
                0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,
                0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,
                0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,	0.0,
                2.0,	5.0,	4.0,	3.0,	6.0,	11.0,	22.0,	35.0,	2.0,	0.0,	0.0,	5.0,	17.0,	1.0,	9.0,	1.0, 0.0
        );

        List<Double> predictValues = predict(currentLevel, rains, param);
        System.out.println(predictValues);


    }
}
