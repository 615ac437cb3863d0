/*
 * Collects water speed and level samples. Each trend getter smooths its list with the MIDDLE
 * filter over window 3 and classifies it with TrendType.calTrend. mayBeSiltation combines the two
 * trends.
 */
package com.valdanix.tool.wpsa.analyse;

import com.valdanix.tool.wpsa.TrendType;
import com.valdanix.tool.wpsa.filter.FilterType;
import lombok.Data;

import java.util.LinkedList;
import java.util.List;

@Data
public class HistorySedimentResult {
    private static final int default_kz=3;
    private List<Double> waterSpeeds;
    private List<Double> waterLevels;

    public HistorySedimentResult() {
        this.waterSpeeds = new LinkedList<>();
        this.waterLevels = new LinkedList<>();
    }

    /**
     * Trends are recomputed from the whole list on every call; nothing is cached.
     */
    public TrendType getSpeedTrend(){
        List<Double> values = FilterType.MIDDLE.filter(waterSpeeds, default_kz);
        return TrendType.calTrend(values);
    }
    public TrendType getLevelTrend(){
        List<Double> values = FilterType.MIDDLE.filter(waterLevels, default_kz);
        return TrendType.calTrend(values);
    }
    /**
     * True only for falling speed together with rising level; other trend pairs give false.
     */
    public boolean mayBeSiltation(){
        return getSpeedTrend()==TrendType.FALL&&getLevelTrend()==TrendType.RISE;
    }

    public void addSpeed(Double speed){
        this.waterSpeeds.add(speed);
    }

    public void addLevel(Double level){
        this.waterLevels.add(level);
    }
}
