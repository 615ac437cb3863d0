package com.valdanix.tool.html2docx.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * CSS 解析器 - 轻量级实现
 * 支持读取 <style> 标签中的基本 CSS 样式规则
 */
public class CssParser {

    // 存储解析后的 CSS 规则：选择器 -> 属性 Map
    private final Map<String, Map<String, String>> cssRules;
    
    // @page 规则的页面设置
    private PageSettings pageSettings;
    
    // CSS 规则的正则模式
    private static final Pattern CSS_RULE_PATTERN = Pattern.compile(
            "([^{]+)\\s*\\{([^}]*)\\}", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    
    // CSS 属性的正则模式
    private static final Pattern PROPERTY_PATTERN = Pattern.compile(
            "([a-zA-Z-]+)\\s*:\\s*([^;]+)");
    
    /**
     * 页面设置类，包含 @page 规则的解析结果
     */
    public static class PageSettings {
        // 页面尺寸（twips） - A4 默认值
        private long pageWidth = 11906;
        /**
         * The defaults are A4 portrait: 11906 x 16838 twips is 210 x 297 mm at 1440 twips per
         * inch.
         */
        private long pageHeight = 16838;
        
        // 页边距（twips）
        private long marginTop = 1440;
        /**
         * 1440 twips is a one-inch margin on every side.
         */
        private long marginBottom = 1440;
        private long marginLeft = 1440;
        private long marginRight = 1440;
        
        // 方向
        private boolean landscape = false;
        
        // 可用宽度 = 页面宽度 - 左边距 - 右边距
        public long getUsableWidth() {
            // With the defaults this is 11906 - 1440 - 1440 = 9026. No lower bound is applied, so
            // margins wider than the page give a negative value.
            return pageWidth - marginLeft - marginRight;
        }
        
        // Getters and Setters
        public long getPageWidth() { return pageWidth; }
        public void setPageWidth(long pageWidth) { this.pageWidth = pageWidth; }
        
        public long getPageHeight() { return pageHeight; }
        public void setPageHeight(long pageHeight) { this.pageHeight = pageHeight; }
        
        public long getMarginTop() { return marginTop; }
        public void setMarginTop(long marginTop) { this.marginTop = marginTop; }
        
        public long getMarginBottom() { return marginBottom; }
        public void setMarginBottom(long marginBottom) { this.marginBottom = marginBottom; }
        
        public long getMarginLeft() { return marginLeft; }
        public void setMarginLeft(long marginLeft) { this.marginLeft = marginLeft; }
        
        public long getMarginRight() { return marginRight; }
        public void setMarginRight(long marginRight) { this.marginRight = marginRight; }
        
        /**
         * Landscape is only a flag. Width and height are never swapped by it, so "A4 landscape"
         * still stores 11906 x 16838.
         */
        public boolean isLandscape() { return landscape; }
        public void setLandscape(boolean landscape) { this.landscape = landscape; }
    }
    
    /**
     * 获取页面设置
     * @return 页面设置，如果没有 @page 规则则返回 null
     */
    public PageSettings getPageSettings() {
        // Stays null until a @page rule has been parsed.
        return pageSettings;
    }
    
    /**
     * 从 HTML 文档中提取并解析 CSS 样式
     * @param doc Jsoup Document
     * @return CssParser 实例
     */
    public static CssParser fromDocument(Document doc) {
        CssParser parser = new CssParser();
        
        // 查找所有 <style> 标签
        Elements styleTags = doc.select("style");
        for (Element styleTag : styleTags) {
            // Style tags are parsed in document order, so a later block overrides an earlier one
            // for the same selector and property.
            String css = styleTag.html();
            parser.parseCss(css);
        }
        
        return parser;
    }
    
    /**
     * 构造函数
     */
    public CssParser() {
        // Selectors keep their first-insertion position even after later merges. The selector
        // passes in getComputedStyles apply rules in this order.
        this.cssRules = new LinkedHashMap<>(); // 使用 LinkedHashMap 保持顺序
    }
    
    /**
     * 解析 CSS 字符串
     * @param css CSS 内容
     */
    public void parseCss(String css) {
        // Null or blank input leaves the rules and page settings unchanged.
        if (css == null || css.trim().isEmpty()) {
            return;
        }
        
        // 移除注释
        css = css.replaceAll("/\\*[^*]*\\*+(?:[^/*][^*]*\\*+)*/", "");
        
        // 匹配所有 CSS 规则
        Matcher ruleMatcher = CSS_RULE_PATTERN.matcher(css);
        // Group 1 is all text up to a '{' and group 2 is all text up to the first '}', so blocks
        // cannot nest. An @ rule is skipped up to its own closing brace, inner rules included.
        while (ruleMatcher.find()) {
            // Selector text is kept as written, so "h1, h2" and "h1,h2" are separate keys, and
            // lookups by tag name need an exact key.
            String selector = ruleMatcher.group(1).trim();
            String properties = ruleMatcher.group(2).trim();
            
            // 处理 @page 规则（CSS 页面级别规则）
            if (selector.startsWith("@")) {
                // "@page :first" starts with '@' but is not exactly "@page", so it is skipped like
                // any other @ rule.
                if (selector.equals("@page")) {
                    // Each @page rule replaces earlier settings completely, starting again from
                    // the A4 defaults, so the last @page in the stylesheet wins.
                    this.pageSettings = parsePageRule(properties);
                }
                // 跳过其他 @ 规则（如 @media, @font-face 等）
                int depth = 0;
                for (int i = ruleMatcher.end(1); i < css.length(); i++) {
                    if (css.charAt(i) == '{') {
                        depth++;
                    } else if (css.charAt(i) == '}' && --depth == 0) {
                        ruleMatcher.region(i + 1, css.length());
                        break;
                    }
                }
                continue;
            }
            
            // 解析属性
            Map<String, String> props = parseProperties(properties);
            
            // 合并到已有的规则中（相同选择器会合并）
            cssRules.merge(selector, props, (existing, newProps) -> {
                // A repeated selector overrides property by property. The map from the first
                // occurrence is kept and mutated.
                existing.putAll(newProps);
                return existing;
            });
        }
    }
    
    /**
     * 解析 CSS 属性字符串
     * @param properties 属性字符串
     * @return 属性 Map
     */
    private Map<String, String> parseProperties(String properties) {
        // Property names are lowercased. Values are kept as written, including any "!important".
        // Within one block, a repeated property keeps the last value.
        Map<String, String> props = new HashMap<>();
        Matcher propMatcher = PROPERTY_PATTERN.matcher(properties);
        while (propMatcher.find()) {
            String property = propMatcher.group(1).trim().toLowerCase();
            String value = propMatcher.group(2).trim();
            props.put(property, value);
        }
        return props;
    }
    
    /**
     * 将 CSS 长度值转换为 twips (1/1440 英寸)
     * @param value CSS 长度值，如 "1in", "2.54cm", "96px", "25.4mm"
     * @return twips 值，无法解析时返回 0
     */
    private long cssLengthToTwips(String value) {
        // A null value throws here. Examples: "1in", "2.54cm", "25.4mm" and "96px" all give 1440.
        // Units not handled, such as "12pt" or "auto", fail to parse and give 0.
        value = value.trim().toLowerCase();
        try {
            if (value.endsWith("in")) {
                double inches = Double.parseDouble(value.replace("in", ""));
                // The cast truncates toward zero, so "0.001in" gives 1, not 1.44.
                return (long) (inches * 1440);
            } else if (value.endsWith("cm")) {
                double cm = Double.parseDouble(value.replace("cm", ""));
                // 1 cm = 0.3937 inches = 567 twips
                return (long) (cm * 567);
            } else if (value.endsWith("mm")) {
                double mm = Double.parseDouble(value.replace("mm", ""));
                // 1 mm = 0.03937 inches = 56.7 twips
                return (long) (mm * 56.7);
            } else if (value.endsWith("px")) {
                double px = Double.parseDouble(value.replace("px", ""));
                // 1 px = 1/96 inch = 15 twips (假设 96 DPI)
                return (long) (px * 15);
            } else {
                // 无单位时按 px 处理
                double val = Double.parseDouble(value);
                // A bare number such as "96" is read as px and gives 1440.
                return (long) (val * 15);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    
    /**
     * 获取标准页面尺寸（twips）
     */
    private long[] getNamedPageSize(String name) {
        // Sizes are portrait width then height, in twips. Unknown names give null.
        return switch (name.toUpperCase()) {
            case "A3" -> new long[]{16838, 23812};
            case "A4" -> new long[]{11906, 16838};
            case "A5" -> new long[]{8391, 11906};
            case "B4" -> new long[]{14570, 20636};
            case "B5" -> new long[]{10318, 14570};
            case "LETTER" -> new long[]{12240, 15840};
            case "LEGAL" -> new long[]{12240, 20160};
            default -> null;
        };
    }
    
    /**
     * 解析页面尺寸
     */
    private void parsePageSize(PageSettings settings, String sizeValue) {
        sizeValue = sizeValue.trim();
        
        // 处理方向关键字
        String lower = sizeValue.toLowerCase();
        // A bare orientation keyword keeps the current size, which is the A4 default here, and
        // sets only the flag.
        if (lower.equals("landscape")) {
            settings.setLandscape(true);
            return;
        } else if (lower.equals("portrait")) {
            settings.setLandscape(false);
            return;
        }
        
        // 处理 "A4 landscape" 或 "A4 portrait" 形式
        String[] parts = sizeValue.split("\\s+");
        // Any second word still applies the named size. Only "landscape" sets the flag, and
        // "portrait" leaves it at its default of false.
        if (parts.length == 2) {
            long[] namedSize = getNamedPageSize(parts[0]);
            if (namedSize != null) {
                settings.setPageWidth(namedSize[0]);
                settings.setPageHeight(namedSize[1]);
                if (parts[1].equalsIgnoreCase("landscape")) {
                    settings.setLandscape(true);
                }
                return;
            }
        }
        
        // 处理单个命名尺寸 "A4"
        long[] namedSize = getNamedPageSize(sizeValue);
        // Only a single name matches here. For example, "A4" with no second word.
        if (namedSize != null) {
            settings.setPageWidth(namedSize[0]);
            settings.setPageHeight(namedSize[1]);
            return;
        }
        
        // 处理显式尺寸 "11in 8.5in"
        if (parts.length == 2) {
            // "11in 8.5in" gives 15840 x 12240, and because width exceeds height the flag is set.
            // If either length is 0 or unparseable, both are ignored. A single length is never
            // applied.
            long w = cssLengthToTwips(parts[0]);
            long h = cssLengthToTwips(parts[1]);
            if (w > 0 && h > 0) {
                settings.setPageWidth(w);
                settings.setPageHeight(h);
                if (w > h) {
                    settings.setLandscape(true);
                }
            }
        }
    }
    
    /**
     * 解析 @page 规则
     * 支持的属性：
     * - size: 页面尺寸和方向
     * - margin: 页边距（所有方向）
     * - margin-top, margin-bottom, margin-left, margin-right: 单独的页边距
     * 
     * @param properties @page 规则的属性
     * @return PageSettings
     */
    private PageSettings parsePageRule(String properties) {
        // Size is parsed before margins, and the margin shorthand before the longhands. Because
        // props is a HashMap, a longhand always beats the shorthand whatever the source order.
        Map<String, String> props = parseProperties(properties);
        PageSettings settings = new PageSettings();
        
        // 解析 size 属性
        String size = props.get("size");
        if (size != null) {
            parsePageSize(settings, size);
        }
        
        // 解析 margin 属性（所有方向）
        String margin = props.get("margin");
        if (margin != null) {
            // Follows the CSS 1 to 4 value shorthand order. Values after the fourth are ignored.
            String[] parts = margin.trim().split("\\s+");
            if (parts.length == 1) {
                // 单值：上下左右相同
                long v = cssLengthToTwips(parts[0]);
                settings.setMarginTop(v);
                settings.setMarginRight(v);
                settings.setMarginBottom(v);
                settings.setMarginLeft(v);
            } else if (parts.length == 2) {
                // 双值：上下 左右
                long v1 = cssLengthToTwips(parts[0]);
                long v2 = cssLengthToTwips(parts[1]);
                settings.setMarginTop(v1);
                settings.setMarginBottom(v1);
                settings.setMarginLeft(v2);
                settings.setMarginRight(v2);
            } else if (parts.length == 3) {
                // 三值：上 左右 下
                settings.setMarginTop(cssLengthToTwips(parts[0]));
                // With three values, the middle one sets both left and right.
                settings.setMarginLeft(cssLengthToTwips(parts[1]));
                settings.setMarginRight(cssLengthToTwips(parts[1]));
                settings.setMarginBottom(cssLengthToTwips(parts[2]));
            } else if (parts.length >= 4) {
                // 四值：上 右 下 左
                settings.setMarginTop(cssLengthToTwips(parts[0]));
                settings.setMarginRight(cssLengthToTwips(parts[1]));
                settings.setMarginBottom(cssLengthToTwips(parts[2]));
                settings.setMarginLeft(cssLengthToTwips(parts[3]));
            }
        }
        
        // 解析单独的 margin 属性
        String marginTop = props.get("margin-top");
        if (marginTop != null) {
            settings.setMarginTop(cssLengthToTwips(marginTop));
        }
        
        String marginRight = props.get("margin-right");
        if (marginRight != null) {
            settings.setMarginRight(cssLengthToTwips(marginRight));
        }
        
        String marginBottom = props.get("margin-bottom");
        if (marginBottom != null) {
            settings.setMarginBottom(cssLengthToTwips(marginBottom));
        }
        
        String marginLeft = props.get("margin-left");
        if (marginLeft != null) {
            settings.setMarginLeft(cssLengthToTwips(marginLeft));
        }
        
        return settings;
    }

    /**
     * 获取元素的计算样式
     * 合并顺序：标签选择器 -> 类选择器 -> ID 选择器 -> 内联 style
     * 
     * @param element HTML 元素
     * @return 计算后的样式 Map
     */
    public Map<String, String> getComputedStyles(Element element) {
        // Priority comes from the order of the passes below, not from computing selector
        // specificity. Each putAll overwrites earlier passes.
        Map<String, String> computedStyles = new HashMap<>();
        
        // 1. 应用标签选择器（最低优先级）
        String tagName = element.tagName().toLowerCase();
        // Matches only a bare tag selector stored under exactly this key.
        Map<String, String> tagStyles = cssRules.get(tagName);
        if (tagStyles != null) {
            computedStyles.putAll(tagStyles);
        }
        
        // 1.5 应用逗号分隔的简单元素选择器（如 h1, h2, h3, p, ul, ol）
        // 遍历所有规则，查找包含当前元素标签名的逗号分隔选择器
        for (Map.Entry<String, Map<String, String>> rule : cssRules.entrySet()) {
            // Only lists of plain tag names qualify. "h1 , h2" is left to the next pass, because
            // removing ", " still leaves the space before the comma.
            String selector = rule.getKey();
            
            // 检查是否是逗号分隔的简单元素选择器（不包含类、ID、空格等复杂选择器）
            if (selector.contains(",") && 
                !selector.contains(">") && 
                !selector.contains("+") && 
                !selector.contains("~") &&
                !selector.contains(".") && 
                !selector.contains("#")) {
                // 检查是否只包含元素选择器（不包含空格）
                String trimmedSelector = selector.replaceAll(",\\s*", "");
                if (!trimmedSelector.contains(" ")) {
                    // 分割并检查是否包含当前元素的标签名
                    if (matchesCommaSeparatedElementSelector(element, selector)) {
                        computedStyles.putAll(rule.getValue());
                    }
                }
            }
        }
        
        // 2. 应用标签+类选择器（如 p.blue, div.container）
        for (Map.Entry<String, Map<String, String>> rule : cssRules.entrySet()) {
            String selector = rule.getKey();
            
            // 逗号选择器已在上一步处理
            if (selector.contains(",")) {
                // Lists of plain tag names were applied above. A list that holds a class, an id or
                // a combinator applies here when one of its parts matches.
                if ((selector.matches("(?s).*[.#>+~].*")
                        || selector.replaceAll(",\\s*", "").contains(" "))
                        && Arrays.stream(selector.split(",")).anyMatch(part -> matchesComplexSelector(element, part))) {
                    computedStyles.putAll(rule.getValue());
                }
                continue;
            }
            
            // At most one branch applies per rule. Bare ".x", "#x" and "p" fail all three here and
            // are handled in their own passes.
            if (matchesTagClassSelector(element, selector)) {
                computedStyles.putAll(rule.getValue());
            }
            // 3. 应用标签+ID 选择器（如 div#main）
            else if (matchesTagIdSelector(element, selector)) {
                computedStyles.putAll(rule.getValue());
            }
            // 4. 应用复杂选择器（如 div p, #id .class）
            else if ((selector.contains(" ") || selector.contains(">") || 
                     selector.contains("+") || selector.contains("~")) &&
                     matchesComplexSelector(element, selector)) {
                // Rules apply in stylesheet order, so a later matching rule overwrites an earlier
                // one.
                computedStyles.putAll(rule.getValue());
            }
        }
        
        // 5. 应用类选择器（中等优先级，会覆盖标签选择器和标签+类选择器）
        String classAttr = element.attr("class");
        if (classAttr != null && !classAttr.isEmpty()) {
            // Classes are applied in attribute order. With class="a b", where both define color, b
            // wins whatever the stylesheet order.
            String[] classes = classAttr.split("\\s+");
            for (String className : classes) {
                if (!className.trim().isEmpty()) {
                    String classSelector = "." + className.trim();
                    Map<String, String> classStyles = cssRules.get(classSelector);
                    if (classStyles != null) {
                        computedStyles.putAll(classStyles);
                    }
                }
            }
        }
        
        // 6. 应用 ID 选择器（较高优先级）
        String id = element.attr("id");
        if (id != null && !id.isEmpty()) {
            String idSelector = "#" + id;
            Map<String, String> idStyles = cssRules.get(idSelector);
            if (idStyles != null) {
                computedStyles.putAll(idStyles);
            }
        }
        
        // 7. 应用内联 style（最高优先级）
        String inlineStyle = element.attr("style");
        if (inlineStyle != null && !inlineStyle.isEmpty()) {
            // Inline style is applied last, so it always overrides every selector pass.
            Map<String, String> inlineProps = parseProperties(inlineStyle);
            computedStyles.putAll(inlineProps);
        }
        
        return computedStyles;
    }
    
    /**
     * 检查元素是否匹配逗号分隔的简单元素选择器
     * 例如：h1, h2, h3 匹配 h1, h2 或 h3 元素
     */
    private boolean matchesCommaSeparatedElementSelector(Element element, String selector) {
        // Parts must be exact tag names. For example, "h1, h2" matches an h2 element.
        String[] parts = selector.split(",");
        String tagName = element.tagName().toLowerCase();
        
        for (String part : parts) {
            part = part.trim();
            if (part.equalsIgnoreCase(tagName)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 检查元素是否匹配标签+类选择器
     * 例如：p.blue 匹配所有带 blue 类的 p 元素
     */
    private boolean matchesTagClassSelector(Element element, String selector) {
        selector = selector.trim();
        
        // 检查选择器格式：tag.class
        if (!selector.contains(".") || selector.startsWith(".")) {
            return false; // 不是 tag.class 格式
        }
        
        // 检查是否包含复杂选择器符号
        if (selector.contains(" ") || selector.contains(">") || 
            selector.contains("+") || selector.contains("~") ||
            selector.contains(",") || selector.contains("#")) {
            return false; // 复杂选择器，不处理
        }
        
        // 分割标签和类名
        int dotIndex = selector.indexOf('.');
        // Only the first dot splits the selector. For example, "p.note" gives tag "p" and class
        // "note".
        String selTag = selector.substring(0, dotIndex).toLowerCase();
        String selClass = selector.substring(dotIndex + 1);
        
        // 检查标签和类是否都匹配
        return element.tagName().equalsIgnoreCase(selTag) && element.hasClass(selClass);
    }
    
    /**
     * 检查元素是否匹配标签+ID 选择器
     * 例如：div#main 匹配所有 id 为 main 的 div 元素
     */
    private boolean matchesTagIdSelector(Element element, String selector) {
        selector = selector.trim();
        
        // 检查选择器格式：tag#id
        if (!selector.contains("#") || selector.startsWith("#")) {
            return false; // 不是 tag#id 格式
        }
        
        // 检查是否包含复杂选择器符号
        if (selector.contains(" ") || selector.contains(">") || 
            selector.contains("+") || selector.contains("~") ||
            selector.contains(",") || selector.contains(".")) {
            return false; // 复杂选择器，不处理
        }
        
        // 分割标签和 ID
        int hashIndex = selector.indexOf('#');
        String selTag = selector.substring(0, hashIndex).toLowerCase();
        String selId = selector.substring(hashIndex + 1);
        
        // 检查标签和 ID 是否都匹配
        return element.tagName().equalsIgnoreCase(selTag) && selId.equals(element.attr("id"));
    }
    
    /**
     * 检查元素是否匹配复杂选择器
     * 简化实现：后代选择器(空格)和子选择器(>)只检查最右侧的简单选择器
     */
    private boolean matchesComplexSelector(Element element, String selector) {
        selector = selector.trim();
        
        // 对于当前实现，我们主要支持简单的后代选择器、子选择器、ID+类组合
        // 例如：div p, div > p, #id .class
        
        // 简化处理：检查最右侧的简单选择器是否匹配
        // 完整的 CSS 选择器匹配需要更复杂的 DOM 遍历
        
        // 如果包含 ID 或类选择器，尝试直接匹配
        if (!selector.contains(" ") && !selector.contains(">") && 
            !selector.contains("+") && !selector.contains("~")) {
            
            // 检查 tag.class 格式
            if (selector.contains(".") && !selector.startsWith(".")) {
                int dotIndex = selector.indexOf('.');
                String selTag = selector.substring(0, dotIndex).toLowerCase();
                String selClass = selector.substring(dotIndex + 1);
                return element.tagName().equalsIgnoreCase(selTag) && element.hasClass(selClass);
            }
            
            // 检查 tag#id 格式
            if (selector.contains("#") && !selector.startsWith("#")) {
                int hashIndex = selector.indexOf('#');
                String selTag = selector.substring(0, hashIndex).toLowerCase();
                String selId = selector.substring(hashIndex + 1);
                return element.tagName().equalsIgnoreCase(selTag) && selId.equals(element.attr("id"));
            }
        }
        
        // 对于复杂选择器，使用简化匹配：
        // 只检查最右侧的选择器是否匹配当前元素
        if (selector.contains(" ")) {
            // Ancestors are not checked. For example, "div p" matches any p, and "ul li.item" is
            // tested only as "li.item".
            String[] parts = selector.split("\\s+");
            String lastPart = parts[parts.length - 1];
            return matchesSimpleSelector(element, lastPart);
        }
        
        if (selector.contains(">")) {
            // Reached only without spaces, such as "div>p", because "div > p" is already split on
            // whitespace above.
            String[] parts = selector.split(">");
            String rightPart = parts[parts.length - 1].trim();
            return matchesSimpleSelector(element, rightPart);
        }
        
        // 默认：尝试简单匹配
        return matchesSimpleSelector(element, selector);
    }
    
    /**
     * 检查元素是否匹配简单选择器（单个标签、类或 ID）
     */
    private boolean matchesSimpleSelector(Element element, String selector) {
        selector = selector.trim();
        String tagName = element.tagName().toLowerCase();
        
        // 标签选择器
        if (selector.equalsIgnoreCase(tagName)) {
            return true;
        }
        
        // 类选择器
        if (selector.startsWith(".")) {
            String className = selector.substring(1);
            return element.hasClass(className);
        }
        
        // ID 选择器
        if (selector.startsWith("#")) {
            String id = selector.substring(1);
            return id.equals(element.attr("id"));
        }
        
        // tag.class 组合
        if (selector.contains(".")) {
            int dotIndex = selector.indexOf('.');
            String selTag = selector.substring(0, dotIndex).toLowerCase();
            String selClass = selector.substring(dotIndex + 1);
            return tagName.equals(selTag) && element.hasClass(selClass);
        }
        
        // tag#id 组合
        if (selector.contains("#")) {
            int hashIndex = selector.indexOf('#');
            String selTag = selector.substring(0, hashIndex).toLowerCase();
            String selId = selector.substring(hashIndex + 1);
            return tagName.equals(selTag) && selId.equals(element.attr("id"));
        }
        
        return false;
    }
    
    /**
     * 获取元素的特定样式属性值
     * 
     * @param element HTML 元素
     * @param property CSS 属性名
     * @return 属性值，如果没有则返回 null
     */
    public String getStyle(Element element, String property) {
        Map<String, String> styles = getComputedStyles(element);
        // The full cascade is recomputed on every call.
        return styles.get(property.toLowerCase());
    }
    
    /**
     * 获取所有 CSS 规则
     */
    public Map<String, Map<String, String>> getAllRules() {
        // Copies only the outer map. The property maps inside are shared with this parser.
        return new LinkedHashMap<>(cssRules);
    }
    
    /**
     * 将 CSS Map 转换为内联样式字符串
     */
    public static String toInlineStyle(Map<String, String> styles) {
        // Produces "k: v; k2: v2" with no trailing semicolon. Null or empty input gives an empty
        // string.
        if (styles == null || styles.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : styles.entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(entry.getKey()).append(": ").append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * 合并另一个 CssParser 的样式到当前 parser
     * 
     * @param other 另一个 CssParser 实例
     */
    public void merge(CssParser other) {
        if (other == null) {
            return;
        }
        
        // 合并 CSS 规则
        if (other.cssRules != null) {
            for (Map.Entry<String, Map<String, String>> entry : other.cssRules.entrySet()) {
                String selector = entry.getKey();
                Map<String, String> props = entry.getValue();
                // A selector new here gets a copy of the other parser's property map, so later
                // merges into either parser do not change the other.
                cssRules.merge(selector, new HashMap<>(props), (existing, newProps) -> {
                    existing.putAll(newProps);
                    return existing;
                });
            }
        }
        
        // 如果当前没有页面设置，使用另一个的
        if (this.pageSettings == null && other.pageSettings != null) {
            // The current parser's settings are kept when present. Otherwise the other's object is
            // shared, not copied.
            this.pageSettings = other.pageSettings;
        }
    }
}
