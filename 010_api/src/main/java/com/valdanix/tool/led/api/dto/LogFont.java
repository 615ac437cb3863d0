/*
 * Describes the font of an LED text item, by default 48 high, weight 400, SimHei face, no italic
 * or underline, and left-aligned.
 */
package com.valdanix.tool.led.api.dto;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class LogFont {
    private Integer lfHeight = 48;

    private Integer lfWidth = 0;

    private Integer lfWeight = 400;

    private Integer lfItalic = 0;

    private Integer lfUnderLine = 0;

    private Integer lfPitchAndFamily = 0;

    private String lfFaceName = "SimHei";

    /**
     * Only the three alignment flags get capitalized fastjson keys; the other fields keep their
     * Java names.
     */
    @JSONField(name = "IfCenter")
    private Integer ifCenter = 0;

    @JSONField(name = "IfLeft")
    private Integer ifLeft = 1;

    @JSONField(name = "IfRight")
    private Integer ifRight = 0;
}
