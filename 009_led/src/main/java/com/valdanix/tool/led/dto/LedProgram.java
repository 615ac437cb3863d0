/*
 * Pairs a title and a program type, 1 by default, with the item settings held in LedItemsParams.
 */
package com.valdanix.tool.led.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 节目
 *
 */

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class LedProgram {

    private String title;

    private Integer programType = 1; //节目类型

    private LedItemsParams itemsParams;
}
