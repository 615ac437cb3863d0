/*
 * Holds the font settings that LedItemsParams carries for its text, defaulting to a 48-pixel
 * height, weight 400, no italic or underline, and the SimHei face.
 */
package com.valdanix.tool.led.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 字体
 *
 */

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class LogFont {

	private Integer lfHeight = 48; //字体像素高度

	private Integer lfWidth = 0; // 每个字的宽度

	private Integer lfWeight = 400; //字体的粗细

	private Integer lfItalic = 0; // 是否斜体

	private Integer lfUnderLine = 0; // 是否下划线

	private Integer lfPitchAndFamily = 0; // 字距与字体族

	private String lfFaceName = "SimHei"; // 字体名称
}
