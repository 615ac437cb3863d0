/*
 * Smooths the level and speed series with the MIDDLE filter over window 5. The first and last
 * smoothed value of each series are added to a single result object, and that object is kept
 * across calls. Repeated analyse calls therefore build up the history that HistorySedimentResult
 * judges for trends.
 */
package com.valdanix.tool.wpsa.analyse;

import com.valdanix.tool.wpsa.filter.FilterType;

import java.util.List;

public class HistorySedimentAnalyse implements ISmartAnalyse<HistorySedimentData, HistorySedimentResult> {
    private static final int default_kz = 5;
    private HistorySedimentResult result;

    @Override
    public HistorySedimentResult analyse(HistorySedimentData historySiltationData) {
        List<Double> waterLevels = historySiltationData.getWaterLevels();
        List<Double> waterSpeeds = historySiltationData.getWaterSpeeds();
        waterLevels = FilterType.MIDDLE.filter(waterLevels, default_kz);
        waterSpeeds = FilterType.MIDDLE.filter(waterSpeeds, default_kz);
        // Created on the first call and then reused, so each call adds two levels and two speeds.
        if (result == null) {
            result = new HistorySedimentResult();
        }
        result.addLevel(waterLevels.get(0));
        result.addLevel(waterLevels.get(waterLevels.size() - 1));
        result.addSpeed(waterSpeeds.get(0));
        result.addSpeed(waterSpeeds.get(waterSpeeds.size() - 1));

        return result;
    }
}
