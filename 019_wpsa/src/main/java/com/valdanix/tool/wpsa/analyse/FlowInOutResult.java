/*
 * A detected run: start index, end index and average normalized slope.
 */
package com.valdanix.tool.wpsa.analyse;

import lombok.Data;

@Data
public class FlowInOutResult  {
    private double rate;
    private int from;
    private int to;
}
