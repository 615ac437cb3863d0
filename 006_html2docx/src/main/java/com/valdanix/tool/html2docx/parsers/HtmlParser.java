/*
 * Wraps one Jsoup document, parsed once when the object is built, and answers queries on it. Every
 * public constructor hands a parsed document to the private one; the file forms decode the file as
 * UTF-8 and pass IOException up to the caller. Instance getters run CSS selectors against the same
 * document on each call, so edits made through getDocument show in later results. The static
 * helpers sort elements by their lowercased tag name and need no instance.
 */
package com.valdanix.tool.html2docx.parsers;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * HTML 解析器，基于 Jsoup
 */
public class HtmlParser {

    /**
     * Assigned once and never replaced; every selector query reads this same tree.
     */
    private final Document document;
    private final String baseUrl;

    private HtmlParser(Document document, String baseUrl) {
        this.document = document;
        this.baseUrl = baseUrl;
    }

    /**
     * 从文件解析
     */
    public HtmlParser(File htmlFile) throws IOException {
        // An empty base URI gives Jsoup no base for resolving relative href or src values to
        // absolute ones.
        this(Jsoup.parse(htmlFile, "UTF-8", ""), "");
    }

    /**
     * 从字符串解析
     */
    public HtmlParser(String htmlContent) {
        this(Jsoup.parse(htmlContent, ""), "");
    }

    /**
     * 从文件解析，带基础 URL
     */
    public HtmlParser(File htmlFile, String baseUrl) throws IOException {
        this(Jsoup.parse(htmlFile, "UTF-8", baseUrl), baseUrl);
    }

    /**
     * 从字符串解析，带基础 URL
     */
    public HtmlParser(String htmlContent, String baseUrl) {
        this(Jsoup.parse(htmlContent, baseUrl), baseUrl);
    }

    /**
     * 获取文档
     */
    public Document getDocument() {
        return document;
    }

    /**
     * 获取 body 元素
     */
    public Element getBody() {
        return document.body();
    }

    /**
     * 获取标题文本
     */
    public String getTitle() {
        return document.title();
    }

    /**
     * 获取所有标题元素
     */
    public Elements getHeadings() {
        // Matches come back in document order, so different levels are interleaved as they appear
        // in the page.
        return document.select("h1, h2, h3, h4, h5, h6");
    }

    /**
     * 获取所有段落元素
     */
    public Elements getParagraphs() {
        // A p inside a div matches along with its parent div, so the text of the inner element is
        // covered twice in the result.
        return document.select("p, div");
    }

    /**
     * 获取所有表格元素
     */
    public Elements getTables() {
        return document.select("table");
    }

    /**
     * 获取所有图片元素
     */
    public Elements getImages() {
        return document.select("img");
    }

    /**
     * 获取所有列表元素
     */
    public Elements getLists() {
        return document.select("ul, ol");
    }

    /**
     * 获取标题级别
     * @param element 元素
     * @return 标题级别 (1-6)，如果不是标题返回 0
     */
    public static int getHeadingLevel(Element element) {
        // Lowercasing makes "H3" give 3; any other tag, such as header, gives 0.
        String tagName = element.tagName().toLowerCase();
        return switch (tagName) {
            case "h1" -> 1;
            case "h2" -> 2;
            case "h3" -> 3;
            case "h4" -> 4;
            case "h5" -> 5;
            case "h6" -> 6;
            default -> 0;
        };
    }

    /**
     * 判断元素是否为标题
     */
    public static boolean isHeading(Element element) {
        // True for exactly h1 to h6, since only those give a level above zero.
        return getHeadingLevel(element) > 0;
    }

    /**
     * 判断元素是否为块级元素
     */
    public static boolean isBlockElement(Element element) {
        String tagName = element.tagName().toLowerCase();
        // li and hr count as block here, while img, span and br do not.
        return tagName.equals("p") ||
               tagName.equals("div") ||
               tagName.equals("h1") ||
               tagName.equals("h2") ||
               tagName.equals("h3") ||
               tagName.equals("h4") ||
               tagName.equals("h5") ||
               tagName.equals("h6") ||
               tagName.equals("ul") ||
               tagName.equals("ol") ||
               tagName.equals("li") ||
               tagName.equals("blockquote") ||
               tagName.equals("table") ||
               tagName.equals("pre") ||
               tagName.equals("hr");
    }

    /**
     * 判断元素是否为表格
     */
    public static boolean isTable(Element element) {
        return element.tagName().equalsIgnoreCase("table");
    }

    /**
     * 判断元素是否为图片
     */
    public static boolean isImage(Element element) {
        return element.tagName().equalsIgnoreCase("img");
    }

    /**
     * 判断元素是否为列表
     */
    public static boolean isList(Element element) {
        String tagName = element.tagName().toLowerCase();
        return tagName.equals("ul") || tagName.equals("ol");
    }

    /**
     * 判断节点是否为内联元素
     * @param node 节点
     * @return true 如果是内联元素或文本节点
     */
    public static boolean isInlineElement(Node node) {
        // Text nodes count as inline; any other non-Element node, such as a comment, falls to the
        // false branch below.
        if (node instanceof TextNode) {
            return true;
        }
        if (!(node instanceof Element element)) {
            return false;
        }
        String tagName = element.tagName().toLowerCase();
        // img and br are inline here; any tag left off this list, such as label, gives false.
        return tagName.equals("span") ||
               tagName.equals("strong") ||
               tagName.equals("b") ||
               tagName.equals("em") ||
               tagName.equals("i") ||
               tagName.equals("u") ||
               tagName.equals("a") ||
               tagName.equals("code") ||
               tagName.equals("sub") ||
               tagName.equals("sup") ||
               tagName.equals("small") ||
               tagName.equals("mark") ||
               tagName.equals("img") ||
               tagName.equals("br");
    }

    /**
     * 获取元素的纯文本内容
     */
    public static String getTextContent(Element element) {
        // Jsoup's text() joins all descendant text with collapsed whitespace; an element with no
        // text gives an empty string.
        return element.text().trim();
    }
}
