/*
 * Declares an empty class with no fields or methods.
 */
package com.valdanix.tool.wpsa.algorithm;

public class WaterAccumulationAreaCal {
}
