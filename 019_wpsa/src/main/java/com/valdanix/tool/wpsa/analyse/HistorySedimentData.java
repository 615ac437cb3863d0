/*
 * Input for HistorySedimentAnalyse: raw water speed and water level series.
 */
package com.valdanix.tool.wpsa.analyse;

import lombok.Data;

import java.util.List;

@Data
public class HistorySedimentData {
    private List<Double> waterSpeeds;
    private List<Double> waterLevels;


}
