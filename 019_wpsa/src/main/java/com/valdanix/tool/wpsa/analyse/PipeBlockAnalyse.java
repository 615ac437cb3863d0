/*
 * Flags a likely blockage when the water level is above levelThreshold while the speed magnitude
 * stays below the magnitude of speedThreshold. Both comparisons are strict, so equal values give
 * false.
 */
package com.valdanix.tool.wpsa.analyse;

public class PipeBlockAnalyse implements ISmartAnalyse<PipeBlockData,Boolean>{

    private double levelThreshold;
    private double speedThreshold;
    public PipeBlockAnalyse(double levelThreshold,double speedThreshold){
        this.levelThreshold=levelThreshold;
        this.speedThreshold=speedThreshold;
    }


    @Override
    public Boolean analyse(PipeBlockData pipeBlockData) {
        return pipeBlockData.getWaterLevel()>levelThreshold
                &&Math.abs(pipeBlockData.getWaterSpeed())<Math.abs(speedThreshold);
    }
}
