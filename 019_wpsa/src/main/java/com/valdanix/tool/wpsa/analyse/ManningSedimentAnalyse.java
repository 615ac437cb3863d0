/*
 * Flags possible sediment in a partly full circular pipe. The laid slope, (start − end elevation)
 * / length, is compared with the slope that Manning's equation needs for the observed flow.
 * Averages of the smoothed depth and speed give the wetted angle, the angle gives the hydraulic
 * radius, and the radius gives the needed slope. The result is true when the laid slope exceeds
 * the needed slope by more than slopeThreshold.
 */
package com.valdanix.tool.wpsa.analyse;

import com.valdanix.tool.wpsa.filter.FilterType;

import java.util.List;

public class ManningSedimentAnalyse implements ISmartAnalyse<ManningSedimentData, Boolean> {
    private double slopeThreshold;
    public ManningSedimentAnalyse(double slopeThreshold){
        this.slopeThreshold=slopeThreshold;
    }

    @Override
    public Boolean analyse(ManningSedimentData data) {
        double realSlope=(data.getStartElevation()-data.getEndElevation())/data.getPipeLength();
        // A pipe that rises toward its outlet returns false without evaluating the flow.
        if(realSlope<0) return false;
        double waterDeep = calAvg(data.getWaterDeeps());
        double waterSpeed = calAvg(data.getWaterSpeeds());
        double theta=calTheta(data.getDiameter(),waterDeep);
        double waterR=calR(data.getDiameter(),theta);
        double slope=calSlope(waterR,waterSpeed,data.getN());
        return realSlope-slope>slopeThreshold;
    }

    private double calAvg(List<Double> values){
        values=FilterType.MIDDLE.filter(values,3);
        return values.stream().mapToDouble(v->v).sum()/values.size();
    }

    /**
     * Central angle of the wetted segment: depth 0 gives 0, half depth gives π, full depth gives
     * 2π; depths outside 0 to d make acos return NaN.
     */
    private double calTheta(double d,double h){
        return 2*Math.acos(1-2*h/d);
    }

    private double calR(double d,double theta){
        // Hydraulic radius, area over wetted perimeter, d(θ − sinθ)/(4θ); a full pipe (θ = 2π)
        // gives d/4.
        return d*(theta-Math.sin(theta))/theta/4;
    }

    // Manning: S = (v * n / R^(2/3))^2
    private double calSlope(double waterR,double v,double n){
        return Math.pow(v*n/Math.pow(waterR,2.0/3.0),2);
    }
}
