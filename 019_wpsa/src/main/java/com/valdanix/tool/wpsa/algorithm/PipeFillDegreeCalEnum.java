/*
 * Computes a pipe's fill degree from water depth and diameter, each constant supplying its own
 * calDegree formula: HEIGHT divides depth by diameter, AREA divides wetted circular-segment area
 * by full circle area.
 */
package com.valdanix.tool.wpsa.algorithm;

public enum PipeFillDegreeCalEnum {

	/*本来这个是用来获取充满度的，正常情况下是填满度=水位高度/管径,但有很多地方采用的是填满度=有效面积/管道面积.*/
	//这里枚举是用了策略模式

    AREA {
        @Override
        public double calDegree(double deep, double width) {
            double r = width / 2;
            // Depth equal to the radius returns exactly 0.5.
            if (Double.compare(deep, r) == 0 ) {
                return r / width;
            }
            double totalAreas = Math.PI * r * r;
            double cosAngle = (r - deep) / r;
            double angle = Math.asin(cosAngle);
            double area = Math.sqrt(Math.pow(r, 2) - Math.pow(r - deep, 2)) * (deep - r);
            // Segment area r²·acos((r−d)/r) − (r−d)·√(r²−(r−d)²), with acos written as π/2 − asin,
            // divided by πr².
            double degree = (totalAreas * (Math.PI / 2 - angle) / Math.PI + area) / (totalAreas);
            return Math.min(degree, 1);
        }
    },
    HEIGHT {
        @Override
        public double calDegree(double deep, double width) {
            return Math.min(1, deep / width);
        }
    },
    ;

    public abstract double calDegree(double deep, double width);
}
