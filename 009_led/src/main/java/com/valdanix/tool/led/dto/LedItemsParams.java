/*
 * Holds the settings of one program item, with a fastjson key name set on each field except
 * programId and defaults for type, background colour, duration and play count; Lombok generates
 * the accessors, equality and toString.
 */
package com.valdanix.tool.led.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 节目详情
 *
 */

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class LedItemsParams {

	@JSONField(name = "Type")
	private Integer type = 4; //节目项类型

	@JSONField(name = "BackColor")
	private String backColor = "0xFF070505"; //背景色，十六进制ARGB颜色

	@JSONField(name = "Duration")
	private Integer duration = 6000; //输出时长，单位：毫秒

	@JSONField(name = "PlayTimes")
	private Integer playTimes = 1; //播放次数

	@JSONField(name = "logFont")
	private LogFont logFont;

	@JSONField(name = "Text")
	private String text;

	@JSONField(name = "Speed")
	private Integer speed;

	@JSONField(name = "TextColor")
	private String textColor;
	
	/**
	 * Jackson leaves this field out of its output, and it has no fastjson key name.
	 */
	@JsonIgnore
	private Integer programId;
}
