/*
 * Two ways to express how full a circular pipe is, each taking either a water depth or a wetted
 * cross-section area plus the diameter. AREA reports the wetted area as a fraction of the full
 * circle. HEIGHT reports depth divided by diameter. Results are clamped to at most 1.
 */
package com.valdanix.tool.wpsa.algorithm;

/**
 * 圆形管道填充度计算
 */
public enum CirclePipeFillDegreeCalEnum implements IPipeFillDegree {
    /**
     * 用面积大小计算
     */
    AREA {
        @Override
        public double calDegreeByLevel(double h, double d) {
            if (h > d) {
                return 1;
            }
            if (h <= 0) {
                return 0;
            }
            if (d <= 0) {
                return 1;
            }
            double r = 0.5 * d;
            if (Double.compare(h, r) == 0) {
                return r / d;
            }
            double area = Math.PI * r * r;
            // angle is the half central angle θ with cos θ = (r − h) / r, and the wet segment area
            // is r²(θ − sinθ·cosθ); for h = d, θ = π and the degree is 1.
            double angle = Math.PI / 2 - Math.asin((r - h) / r);
            double miniArea = r * r * (angle - Math.sin(angle) * Math.cos(angle));
            double degree = miniArea / area;
            return Math.min(degree, 1.d);
        }

        @Override
        public double calDegreeByArea(double area, double d) {
            if (area <= 0) {
                return 0;
            }
            if (d <= 0) {
                return 1;
            }
            double r = 0.5 * d;
            if (area < 0) {
                return 0;
            }
            // Example: d = 2 and area = π/2 gives r = 1 and degree 0.5.
            return Math.min(area / (Math.PI * r * r), 1.d);
        }
    },
    /**
     * 用高度大小计算
     */
    HEIGHT {
        @Override
        public double calDegreeByLevel(double h, double d) {
            if (h < 0) {
                return 0;
            }
            if (d <= 0) {
                return 1;
            }
            return Math.min(1, h / d);
        }

        @Override
        public double calDegreeByArea(double area, double d) {
            if (area <= 0) {
                return 0;
            }
            if (d <= 0) {
                return 1;
            }
            double r = 0.5 * d;
            if (area > Math.PI * r * r) {
                return 1;
            }
            // Solves θ − sinθ·cosθ = area / r² by stepping θ from 0, and on each sign change of
            // the error reversing the step and shrinking it to a tenth. The left side rises with θ
            // on [0, π], and the guard above keeps the target at most π, so the search settles.
            // Example: half the circle gives target π/2, θ = π/2, depth r and degree 0.5.
            double theta = 0;
            double step = 0.2;
            // 最终需要找到满足 theta - sin(theta)*cos(theta) = area / (r * r) 的 theta
            double target = area / (r * r);
            int tag = 0;
            while (true) {
                double cal = theta - Math.sin(theta) * Math.cos(theta);
                if (Math.abs(target - cal) < PRECISION) {
                    // 满足精度
                    break;
                }
                int result = target - cal > 0 ? 0 : 1;
                if ((tag ^ result) == 1) {
                    step *= -0.1;
                }
                tag = result;
                theta += step;
            }
            // Depth below the pipe centre follows from the found half angle: h = r(1 − cos θ).
            double h = r - r * Math.cos(theta);
            return Math.min(1, h / d);
        }
    },

    ;

    public static void main(String[] args) {
        System.out.println(HEIGHT.calDegreeByArea(1E-14, 0.3));
    }
}
