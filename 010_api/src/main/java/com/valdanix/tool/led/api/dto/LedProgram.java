/*
 * Bundles one LED program's title, type (default 1), item settings, Rect and LedInformation.
 */
package com.valdanix.tool.led.api.dto;

import lombok.Data;

@Data
public class LedProgram {
    private String title;

    private Integer programType = 1;
    private LedItemsParams itemsParams;

    private Rect rect;

    private LedInformation ledInformation;
}
