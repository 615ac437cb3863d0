/*
 * Holds one LED screen's display settings (text, font, color, display style and speed) with its
 * template, format, facility and screen ids; Lombok generates the accessors.
 */
package com.valdanix.tool.led.dto;

import lombok.Data;

@Data
public class LedConfigurationDTO {
    private String name;
    private String content;
    private Integer fontSize;
    private String fontName;
    /**
     * Boxed types leave unset values as null instead of zero.
     */
    private Integer fontStyle;
    private String color;
    private Integer displayStyle;
    private Integer displaySpeed;
    private Long templateId;
    private Long formatId;

    private String facilityId;
    private String type;
    private String electronicId;//电子屏id;
    private Integer isNew;
}
