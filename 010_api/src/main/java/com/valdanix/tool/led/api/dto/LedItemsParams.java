/*
 * Carries the text settings of one LED program item, defaulting to type 4, one play, 6000 per page
 * and a fixed background color string. Fastjson writes each field under the capitalized key given
 * in its JSONField annotation, such as Type or BackColor, while font details nest under logFont.
 */
package com.valdanix.tool.led.api.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString; Jackson skips programId when it
 * serializes this object.
 */
@Data
public class LedItemsParams {

    /**
     * 显示类型
     */
    @JSONField(name = "Type")
    private Integer type = 4;

    /**
     * 背景色
     */
    @JSONField(name = "BackColor")
    private String backColor = "0xFF070505";

    /**
     * 每页持续时间
     */
    @JSONField(name = "Duration")
    private Integer duration = 6000;

    /**
     * 播放次数
     */
    @JSONField(name = "PlayTimes")
    private Integer playTimes = 1;

    /**
     * 字体
     */
    @JSONField(name = "logFont")
    private LogFont logFont;

    /**
     * 是否滚屏
     */
    @JSONField(name = "IsScroll")
    private Integer isScroll;

    /**
     * 文字内容
     */
    @JSONField(name = "Text")
    private String text;

    /**
     * 滚屏速度
     */
    @JSONField(name = "Speed")
    private Integer speed;

    /**
     * 字体颜色
     */
    @JSONField(name = "TextColor")
    private String textColor;

    /**
     * 节目 ID
     */
    @JsonIgnore
    private Integer programId;
}
