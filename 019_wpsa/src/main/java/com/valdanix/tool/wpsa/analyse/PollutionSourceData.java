/*
 * Input to the pollution trace: the topology and an optional start point.
 */
package com.valdanix.tool.wpsa.analyse;

import com.valdanix.tool.waterpipe.IWaterPipelineTopology;
import lombok.Data;

@Data
public class PollutionSourceData {
    /**
     * 管道末端编号
     */
    private String pointNo;

    private IWaterPipelineTopology topology;
}
