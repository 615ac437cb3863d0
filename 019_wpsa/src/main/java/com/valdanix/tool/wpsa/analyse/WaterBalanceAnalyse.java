/*
 * Gives water balance as outflow divided by inflow, e.g. in 200 and out 150 give 0.75.
 */
package com.valdanix.tool.wpsa.analyse;

/**
 * 水量平衡分析，直接按流入流出计算
 *
 */
public class WaterBalanceAnalyse implements ISmartAnalyse<WaterBalanceData, Double> {


    /**
     * 水量平衡分析(流入流出)
     *
     * @param waterBalanceData 流入流出数据
     * @return 平衡度
     */
    @Override
    public Double analyse(WaterBalanceData waterBalanceData) {
        // Zero inflow yields infinity, or NaN when outflow is also zero.
        return waterBalanceData.getOut() / waterBalanceData.getIn();
    }
}
