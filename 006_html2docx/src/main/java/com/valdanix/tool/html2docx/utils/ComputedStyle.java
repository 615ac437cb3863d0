package com.valdanix.tool.html2docx.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jsoup.nodes.Element;

/**
 * 计算后的样式
 * 封装了从 CSS 规则、内联样式和继承样式计算得到的最终样式
 */
public class ComputedStyle {

    private final Map<String, String> styles;
    private final CssParser cssParser;
    private final Element element;

    // CSS 继承属性列表 - 这些属性会自动从父元素继承
    private static final Set<String> INHERITED_PROPERTIES = new HashSet<>(Arrays.asList(
        "font-family",
        "font-size",
        "font-weight",
        "font-style",
        "font-variant",
        "font-stretch",
        "line-height",
        "text-align",
        "text-indent",
        "text-transform",
        "letter-spacing",
        "word-spacing",
        "white-space",
        "word-wrap",
        "word-break",
        "color",
        "direction",
        "unicode-bidi",
        "visibility",
        "cursor",
        "quotes",
        "orphans",
        "widows",
        "tab-size",
        "hyphens",
        "text-decoration-skip",
        "text-underline-position",
        "list-style-type",
        "list-style-position",
        "list-style-image",
        "list-style"
    ));

    /**
     * 创建计算样式
     * @param element 元素
     * @param cssParser CSS 解析器
     */
    public ComputedStyle(Element element, CssParser cssParser) {
        this.element = element;
        this.cssParser = cssParser;
        this.styles = new HashMap<>();

        // 首先从父元素继承样式，然后应用自己的样式
        if (cssParser != null && element.parent() != null) {
            // Inherited values are collected before the element's own styles so that the putAll
            // below overwrites them. Without a parser nothing is inherited and the map stays
            // empty.
            inheritStylesFromParent(element.parent());
        }

        // 获取元素自己的样式（会覆盖继承的样式）
        if (cssParser != null) {
            // This includes non-inherited properties of the element itself and replaces any
            // inherited value with the same key.
            this.styles.putAll(cssParser.getComputedStyles(element));
        }
    }

    /**
     * 从父元素继承样式
     * @param parent 父元素
     */
    private void inheritStylesFromParent(Element parent) {
        if (parent == null) {
            return;
        }

        // 首先递归从父元素的父元素继承（实现多层级继承）
        if (parent.parent() != null) {
            // Recursion reaches the root first, so nearer ancestors are written later and win. For
            // example, html {color: red} with div {color: blue} gives a child of the div blue.
            inheritStylesFromParent(parent.parent());
        }

        // 获取父元素的计算样式
        Map<String, String> parentStyles = cssParser.getComputedStyles(parent);

        // 只继承那些 CSS 定义为继承属性的样式
        // 较近的祖先覆盖较远祖先的值
        for (String property : INHERITED_PROPERTIES) {
            // Only properties in INHERITED_PROPERTIES pass down, so a parent's background-color or
            // margin never reaches the child.
            if (parentStyles.containsKey(property)) {
                styles.put(property, parentStyles.get(property));
            }
        }
    }

    /**
     * 获取样式值
     * @param property 属性名
     * @return 属性值，如果不存在返回 null
     */
    public String get(String property) {
        // Lookup is case-insensitive on the query. A null property name throws.
        return styles.get(property.toLowerCase());
    }

    /**
     * 检查是否存在某个样式
     * @param property 属性名
     * @return 是否存在
     */
    public boolean has(String property) {
        return styles.containsKey(property.toLowerCase());
    }

    /**
     * 获取文本对齐方式
     * @return 对齐方式 (left, center, right, justify)
     */
    public String getTextAlign() {
        return get("text-align");
    }

    /**
     * 获取背景颜色
     * @return 背景颜色值
     */
    public String getBackgroundColor() {
        return get("background-color");
    }

    /**
     * 获取文本颜色
     * @return 文本颜色值
     */
    public String getColor() {
        return get("color");
    }

    /**
     * 获取字体大小
     * @return 字体大小值
     */
    public String getFontSize() {
        return get("font-size");
    }

    /**
     * 获取字体族
     * @return 字体族名称
     */
    public String getFontFamily() {
        String fontFamily = get("font-family");
        if (fontFamily != null && !fontFamily.isEmpty()) {
            // 字体族可能是用逗号分隔的列表，取第一个字体
            String[] fonts = fontFamily.split(",");
            // A value made only of commas, such as ",", splits into an empty array, and the raw
            // value is returned.
            if (fonts.length > 0) {
                String firstFont = fonts[0].trim();
                // 移除引号
                if ((firstFont.startsWith("\"") && firstFont.endsWith("\"")) ||
                    (firstFont.startsWith("'") && firstFont.endsWith("'"))) {
                    // Strips one matching pair of quotes. For example, "\"My Font\", serif" gives
                    // My Font.
                    firstFont = firstFont.substring(1, firstFont.length() - 1);
                }
                return firstFont.trim();
            }
            return fontFamily;
        }
        return null;
    }

    /**
     * 检查是否应该使用粗体
     * @return 是否为粗体
     */
    public boolean isBold() {
        String fontWeight = get("font-weight");
        // Numeric weights count as bold from 700 up, so "600" is not bold. Keywords other than
        // bold and bolder, such as "lighter", give false.
        return "bold".equals(fontWeight) || 
               "bolder".equals(fontWeight) ||
               (fontWeight != null && fontWeight.matches("\\d+") && Integer.parseInt(fontWeight) >= 700);
    }

    /**
     * 检查字体粗细值是否明确设置为非粗体(normal或小于700的数字)
     * 用于区分"样式未定义"和"样式明确设置为normal"
     * @return 如果 font-weight 明确设置为 normal 或小于 700 返回 true
     */
    public boolean isFontWeightNormal() {
        String fontWeight = get("font-weight");
        // This and isBold can both be false, either when font-weight is undefined or when it is a
        // keyword like "lighter". Use hasFontWeight to tell these cases apart.
        return "normal".equals(fontWeight) ||
               (fontWeight != null && fontWeight.matches("\\d+") && Integer.parseInt(fontWeight) < 700);
    }

    /**
     * 检查字体粗细是否被明确定义
     * @return true 如果样式中明确定义了 font-weight 属性
     */
    public boolean hasFontWeight() {
        return has("font-weight");
    }

    /**
     * 检查是否应该使用斜体
     * @return 是否为斜体
     */
    public boolean isItalic() {
        String fontStyle = get("font-style");
        return "italic".equals(fontStyle) || "oblique".equals(fontStyle);
    }

    /**
     * 检查是否应该使用下划线
     * @return 是否有下划线
     */
    public boolean isUnderline() {
        String textDecoration = get("text-decoration");
        // This is a substring test, so "underline line-through" makes both this and isLineThrough
        // true.
        return textDecoration != null && textDecoration.contains("underline");
    }

    /**
     * 检查是否应该使用删除线
     * @return 是否有删除线
     */
    public boolean isLineThrough() {
        String textDecoration = get("text-decoration");
        return textDecoration != null && textDecoration.contains("line-through");
    }

    /**
     * 获取垂直对齐方式
     * @return 垂直对齐值
     */
    public String getVerticalAlign() {
        return get("vertical-align");
    }

    /**
     * 获取行高
     * @return 行高值
     */
    public String getLineHeight() {
        return get("line-height");
    }

    /**
     * 获取文本缩进
     * @return 文本缩进值
     */
    public String getTextIndent() {
        return get("text-indent");
    }

    /**
     * 获取所有样式
     * @return 样式 Map
     */
    public Map<String, String> getAllStyles() {
        // Returns a copy, so changes made by the caller do not affect this style.
        return new HashMap<>(styles);
    }

    /**
     * 转换为内联 style 属性值
     * @return CSS 内联样式字符串
     */
    public String toInlineStyle() {
        // Declaration order follows HashMap iteration, not source order.
        return CssParser.toInlineStyle(styles);
    }

    /**
     * 创建计算样式
     * @param element 元素
     * @param cssParser CSS 解析器
     * @return ComputedStyle 实例
     */
    public static ComputedStyle forElement(Element element, CssParser cssParser) {
        return new ComputedStyle(element, cssParser);
    }

    /**
     * 创建计算样式（不继承父样式）
     * @param element 元素
     * @return ComputedStyle 实例
     */
    public static ComputedStyle forElement(Element element) {
        // With no parser the style map is empty, so every getter returns null or false.
        return new ComputedStyle(element, null);
    }
}
