/*
 * Translates HTML presentation, meaning inline CSS in a jsoup element's style attribute plus a few
 * tag names and attributes, into Apache POI character and paragraph formatting for a Word
 * document. applyRunStyles fills in one XWPFRun and applyParagraphStyles one XWPFParagraph. Every
 * CSS lookup goes through extractStyleValue, which reparses the raw style string on each call. CSS
 * lengths are turned into points or twips, and colors are normalised to six-digit hex. The class
 * holds no state, so its calls can come in any order, though applyParagraphStyles relies on its
 * own internal step order.
 */
package com.valdanix.tool.html2docx.utils;

import java.math.BigInteger;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.VerticalAlign;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STLineSpacingRule;

public class StyleConverter {

  /**
   * Formatting is only ever switched on, never cleared, so a run keeps any bold, italic or other
   * setting a caller made before. Each property whose value cannot be converted is skipped
   * silently.
   */
  public static void applyRunStyles(Element element, XWPFRun run) {
    String style = element.attr("style");

    // Tag names count as well as CSS, so a bare <b> or <strong> with no style attribute still
    // comes out bold.
    if (isBold(element, style)) {
      run.setBold(true);
    }

    if (isItalic(element, style)) {
      run.setItalic(true);
    }

    if (isUnderline(element, style)) {
      run.setUnderline(UnderlinePatterns.SINGLE);
    }

    String fontFamily = getFontFamily(style);
    if (fontFamily != null) {
      run.setFontFamily(fontFamily);
    }

    String fontSize = getFontSize(style);
    if (fontSize != null) {
      // Sizes are rounded to whole points by parseFontSize, and keywords give null, which leaves
      // the run's size unset.
      Integer size = parseFontSize(fontSize);
      if (size != null) {
        run.setFontSize(size);
      }
    }

    String color = getColor(style);
    if (color != null) {
      // getColor has already turned "rgb(255, 128, 0)" into "#ff8000". hexToWordColor then strips
      // the "#", expands short hex and maps names. A value it can't resolve, such as
      // "transparent", leaves the color unchanged.
      String wordColor = hexToWordColor(color);
      if (wordColor != null) {
        run.setColor(wordColor);
      }
    }

    // A background color is written as run shading, through applyRunShading, rather than as a
    // highlight.
    String bgColor = getBackgroundColor(style);
    if (bgColor != null) {
      String wordBgColor = hexToWordColor(bgColor);
      if (wordBgColor != null) {
        applyRunShading(run, wordBgColor);
      }
    }

    // When the vertical-align value contains both words, superscript is chosen, because it is
    // tested first.
    if (hasVerticalAlign(style, "super")) {
      run.setSubscript(VerticalAlign.SUPERSCRIPT);
    } else if (hasVerticalAlign(style, "sub")) {
      run.setSubscript(VerticalAlign.SUBSCRIPT);
    }

    if (hasTextDecoration(style, "line-through")) {
      run.setStrikeThrough(true);
    }
  }

  /**
   * The steps run in a fixed order: alignment, then a default line spacing, then explicit CSS
   * margins and padding through applySpacing, and last a default first-line indent. Each later
   * step either overrides an earlier one or only fills in what is still unset.
   */
  public static void applyParagraphStyles(
      Element element, XWPFParagraph paragraph, boolean inTableCell) {
    String style = element.attr("style");
    String className = element.attr("class");

    // The HTML align attribute wins over CSS text-align, and the "center-text" class is only a
    // fallback when neither is given. It must be the whole class attribute, so "center-text big"
    // does not match.
    String textAlign = getTextAlign(style, element.attr("align"));

    if (textAlign == null && "center-text".equals(className)) {
      textAlign = "center";
    }

    if (textAlign != null) {
      ParagraphAlignment alignment = parseAlignment(textAlign);
      if (alignment != null) {
        paragraph.setAlignment(alignment);
      }
    }

    CTPPr pPr = paragraph.getCTP().getPPr();
    if (pPr == null) {
      pPr = paragraph.getCTP().addNewPPr();
    }

    // A spacing element is fetched or created here even when a line-height later takes the
    // setLineSpacing path.
    CTSpacing spacing = pPr.isSetSpacing() ? pPr.getSpacing() : pPr.addNewSpacing();

    String lineHeight = getLineHeight(style);
    if (lineHeight != null) {
      setLineSpacing(paragraph, lineHeight);
    } else {
      // Defaults apply only when there is no CSS line-height and no line value set yet. Table
      // cells get 240, which is single spacing under the AUTO rule. Other blocks get 360, which is
      // 1.5 lines, and paragraphs also get 60 twips after.
      if (!spacing.isSetLine()) {
        if (inTableCell) {
          spacing.setLine(new BigInteger("240"));
        } else {
          spacing.setLine(new BigInteger("360"));

          if ("p".equalsIgnoreCase(element.tagName())) {
            spacing.setAfter(new BigInteger("60"));
          }
        }
        spacing.setLineRule(STLineSpacingRule.AUTO);
      }
    }

    // This runs after the defaults, so a CSS margin-bottom replaces the 60-twip after value and a
    // text-indent sets the first line before the check below.
    applySpacing(paragraph, style);

    // Body paragraphs that are left-aligned or have no alignment get a 320-twip first-line indent,
    // unless an indent already exists, for example from text-indent. Paragraphs holding only
    // whitespace or line breaks are left unindented.
    if ("p".equalsIgnoreCase(element.tagName()) && !inTableCell && !isEmptyParagraph(element)) {
      ParagraphAlignment alignment = paragraph.getAlignment();
      boolean isLeftAligned = (alignment == null || alignment == ParagraphAlignment.LEFT);

      if (isLeftAligned) {
        CTInd ind = pPr.getInd();
        if (ind == null) {
          ind = pPr.addNewInd();
        }
        if (!ind.isSetFirstLine()) {
          ind.setFirstLine(new BigInteger("320"));
        }
      }
    }
  }

  /**
   * Level 2 gives the style ID "Heading2". The level is not range-checked here.
   */
  public static void setHeadingStyle(XWPFParagraph paragraph, int level) {
    String styleName = "Heading" + level;
    paragraph.setStyle(styleName);
  }

  private static boolean isBold(Element element, String style) {
    return "strong".equals(element.tagName().toLowerCase())
        || "b".equals(element.tagName().toLowerCase())
        || styleContains(style, "font-weight", "bold");
  }

  private static boolean isItalic(Element element, String style) {
    return "em".equals(element.tagName().toLowerCase())
        || "i".equals(element.tagName().toLowerCase())
        || styleContains(style, "font-style", "italic");
  }

  private static boolean isUnderline(Element element, String style) {
    return "u".equals(element.tagName().toLowerCase())
        || styleContains(style, "text-decoration", "underline");
  }

  /**
   * For "'Times New Roman', serif" only the first family is kept, with matching quotes removed,
   * giving Times New Roman.
   */
  private static String getFontFamily(String style) {
    String fontFamily = extractStyleValue(style, "font-family");
    if (fontFamily != null && !fontFamily.isEmpty()) {
      String[] fonts = fontFamily.split(",");
      // A value made only of commas splits into an empty array, and the raw value is then
      // returned.
      if (fonts.length > 0) {
        String firstFont = fonts[0].trim();

        if ((firstFont.startsWith("\"") && firstFont.endsWith("\""))
            || (firstFont.startsWith("'") && firstFont.endsWith("'"))) {
          firstFont = firstFont.substring(1, firstFont.length() - 1);
        }
        return firstFont.trim();
      }
      return fontFamily;
    }
    return null;
  }

  private static String getFontSize(String style) {
    return extractStyleValue(style, "font-size");
  }

  /**
   * Only rgb(...) and rgba(...) forms are rewritten to "#rrggbb". Any other value, such as "#333"
   * or "red", is returned unchanged for hexToWordColor to handle.
   */
  private static String getColor(String style) {
    String color = extractStyleValue(style, "color");
    if (color != null) {

      String hex = rgbToHex(color);
      if (hex != null) {
        return "#" + hex;
      }
    }
    return color;
  }

  private static String getBackgroundColor(String style) {
    String color = extractStyleValue(style, "background-color");
    if (color != null) {
      // สำหรับ highlight ยังแปลงเป็น hex
      // เพราะใช้ shading แทน highlight
      String hex = rgbToHex(color);
      if (hex != null) {
        return "#" + hex;
      }
    }
    return color;
  }

  /**
   * The match is a case-insensitive substring test on the property's value. So "font-weight:
   * bolder" counts as bold, "font-weight: 700" does not, and "text-decoration: underline
   * line-through" matches both words.
   */
  public static boolean styleContains(String style, String property, String value) {

    String actualValue = extractStyleValue(style, property);
    if (actualValue == null) {
      return false;
    }

    return actualValue.toLowerCase().contains(value.toLowerCase());
  }

  private static boolean hasVerticalAlign(String style, String value) {
    return styleContains(style, "vertical-align", value);
  }

  private static boolean hasTextDecoration(String style, String value) {
    return styleContains(style, "text-decoration", value);
  }

  /**
   * An empty align attribute is treated as absent, so CSS text-align is used instead.
   */
  private static String getTextAlign(String style, String alignAttr) {
    if (alignAttr != null && !alignAttr.isEmpty()) {
      return alignAttr;
    }
    return extractStyleValue(style, "text-align");
  }

  private static String getLineHeight(String style) {
    return extractStyleValue(style, "line-height");
  }

  /**
   * CSS "justify" maps to BOTH. Unknown values such as "start" give null, and callers then leave
   * the alignment unchanged.
   */
  public static ParagraphAlignment parseAlignment(String align) {
    switch (align.toLowerCase()) {
      case "left":
        return ParagraphAlignment.LEFT;
      case "center":
        return ParagraphAlignment.CENTER;
      case "right":
        return ParagraphAlignment.RIGHT;
      case "justify":
        return ParagraphAlignment.BOTH;
      default:
        return null;
    }
  }

  /**
   * Any CSS line-height is reduced to a multiple of the normal line and stored as 240ths of a line
   * under the AUTO rule. A value that fails to parse leaves the paragraph's spacing untouched.
   */
  private static void setLineSpacing(XWPFParagraph paragraph, String lineHeight) {
    try {
      double value;

      String cleanValue = lineHeight.trim();
      if (cleanValue.endsWith("in")) {
        double inches = Double.parseDouble(cleanValue.replace("in", "").trim());

        // Inches are divided by 0.167, so "0.25in" gives about 1.5 lines.
        value = inches / 0.167;
      } else if (cleanValue.endsWith("px")) {
        double px = Double.parseDouble(cleanValue.replace("px", "").trim());

        // 16px and 12pt are each taken as one line, so "24px" and "18pt" both give 1.5.
        value = px / 16.0;
      } else if (cleanValue.endsWith("pt")) {
        double pt = Double.parseDouble(cleanValue.replace("pt", "").trim());

        value = pt / 12.0;
      } else if (cleanValue.endsWith("%")) {
        value = Double.parseDouble(cleanValue.replace("%", "").trim()) / 100.0;
      } else {
        value = Double.parseDouble(cleanValue);
        // A bare number above 10 is read as a percentage, so "150" and "1.5" both mean 1.5 lines.
        if (value > 10) {

          value = value / 100.0;
        }
      }

      // For 1.5 lines, 1.5 × 240 = 360.
      int twips = (int) Math.round(value * 240.0);

      // The result is clamped between half a line and two lines, so "3" gives 480 rather than 720.
      if (twips < 120) {
        twips = 120;
      }
      if (twips > 480) {
        twips = 480;
      }

      CTPPr pPr = paragraph.getCTP().getPPr();
      if (pPr == null) {
        pPr = paragraph.getCTP().addNewPPr();
      }

      CTSpacing spacing = pPr.isSetSpacing() ? pPr.getSpacing() : pPr.addNewSpacing();

      spacing.setLine(new BigInteger(String.valueOf(twips)));
      spacing.setLineRule(STLineSpacingRule.AUTO);

    } catch (NumberFormatException e) {
    }
  }

  /**
   * Margins become spacing before and after, padding becomes left and right indent, and
   * text-indent becomes the first-line indent. Each element is created only when its property is
   * present.
   */
  private static void applySpacing(XWPFParagraph paragraph, String style) {
    CTPPr pPr = paragraph.getCTP().getPPr();
    if (pPr == null) {
      pPr = paragraph.getCTP().addNewPPr();
    }

    String marginTop = extractStyleValue(style, "margin-top");
    if (marginTop != null) {
      CTSpacing spacing = pPr.isSetSpacing() ? pPr.getSpacing() : pPr.addNewSpacing();
      spacing.setBefore(twipsFromPx(marginTop));
    }

    String marginBottom = extractStyleValue(style, "margin-bottom");
    if (marginBottom != null) {
      CTSpacing spacing = pPr.isSetSpacing() ? pPr.getSpacing() : pPr.addNewSpacing();
      spacing.setAfter(twipsFromPx(marginBottom));
    }

    String textIndent = extractStyleValue(style, "text-indent");
    if (textIndent != null) {
      CTInd ind = pPr.isSetInd() ? pPr.getInd() : pPr.addNewInd();

      BigInteger twips;
      // The "in" test uses contains, not endsWith. "0.5in" gives 0.5 × 1440 = 720 twips. A
      // unitless number is also read as inches, while units such as em or pt fail to parse and
      // give zero.
      if (textIndent.contains("in")) {
        try {
          twips =
              BigInteger.valueOf(
                  (long) (Double.parseDouble(textIndent.replace("in", "").trim()) * 1440.0));
        } catch (NumberFormatException e) {
          twips = BigInteger.ZERO;
        }
      } else if (textIndent.contains("px")) {
        twips = twipsFromPx(textIndent);
      } else {
        try {
          twips = BigInteger.valueOf((long) (Double.parseDouble(textIndent) * 1440.0));
        } catch (NumberFormatException e) {
          twips = BigInteger.ZERO;
        }
      }
      ind.setFirstLine(twips);
    }

    String paddingLeft = extractStyleValue(style, "padding-left");
    if (paddingLeft != null) {
      CTInd ind = pPr.isSetInd() ? pPr.getInd() : pPr.addNewInd();
      ind.setLeft(twipsFromPx(paddingLeft));
    }

    String paddingRight = extractStyleValue(style, "padding-right");
    if (paddingRight != null) {
      CTInd ind = pPr.isSetInd() ? pPr.getInd() : pPr.addNewInd();
      ind.setRight(twipsFromPx(paddingRight));
    }
  }

  /**
   * The value is read as CSS pixels: divided by 1.333 to get points, then multiplied by 20 to get
   * twips. "12px" gives 12 × 20 / 1.333 ≈ 180. A value in another unit, such as "1em", fails to
   * parse and gives zero.
   */
  private static BigInteger twipsFromPx(String px) {
    try {
      double value = Double.parseDouble(px.replace("px", "").trim());

      return BigInteger.valueOf(Math.round(value * 20.0 / 1.333));
    } catch (NumberFormatException e) {
      return BigInteger.ZERO;
    }
  }

  private static String hexToWordColor(String hex) {
    hex = hex.replace("#", "").trim();

    // A value that is not pure hex digits is tried as a color name, so "red" becomes "ff0000". An
    // unknown name gives null.
    if (!hex.matches("[0-9a-fA-F]+")) {
      String namedColorHex = namedColorToHex(hex);
      if (namedColorHex == null) {
        return null;
      }
      hex = namedColorHex;
    }

    if (hex.length() == 6) {
      return hex;
    } else if (hex.length() == 3) {

      String r = hex.substring(0, 1);
      String g = hex.substring(1, 2);
      String b = hex.substring(2, 3);
      return r + r + g + g + b + b;
    }

    return null;
  }

  /**
   * The lookup is case-insensitive. "gray" and "grey", and the other grey spellings, give the same
   * value, and names not listed give null.
   */
  private static String namedColorToHex(String colorName) {
    if (colorName == null || colorName.isEmpty()) {
      return null;
    }

    switch (colorName.toLowerCase()) {
      case "red":
        return "ff0000";
      case "green":
        return "008000";
      case "blue":
        return "0000ff";
      case "yellow":
        return "ffff00";
      case "cyan":
        return "00ffff";
      case "magenta":
        return "ff00ff";
      case "white":
        return "ffffff";
      case "black":
        return "000000";
      case "gray":
      case "grey":
        return "808080";
      case "orange":
        return "ffa500";
      case "purple":
        return "800080";
      case "pink":
        return "ffc0cb";
      case "brown":
        return "a52a2a";

      case "lightgray":
      case "lightgrey":
        return "d3d3d3";
      case "darkgray":
      case "darkgrey":
        return "a9a9a9";
      case "lime":
        return "00ff00";
      case "navy":
        return "000080";
      case "teal":
        return "008080";
      case "olive":
        return "808000";
      case "maroon":
        return "800000";
      case "aqua":
        return "00ffff";
      case "silver":
        return "c0c0c0";
      case "gold":
        return "ffd700";

      case "lightblue":
        return "add8e6";
      case "lightgreen":
        return "90ee90";
      case "lightyellow":
        return "ffffe0";
      case "lightpink":
        return "ffb6c1";

      case "indigo":
        return "4b0082";
      case "violet":
        return "ee82ee";

      case "crimson":
        return "dc143c";
      case "coral":
        return "ff7f50";
      case "salmon":
        return "fa8072";
      case "tomato":
        return "ff6347";
      case "orangered":
        return "ff4500";

      case "darkred":
        return "8b0000";
      case "darkgreen":
        return "006400";
      case "darkblue":
        return "00008b";
      case "darkorange":
        return "ff8c00";
      case "darkmagenta":
        return "8b008b";
      case "darkolivegreen":
        return "556b2f";
      case "darkcyan":
        return "008b8b";

      case "dodgerblue":
        return "1e90ff";
      case "royalblue":
        return "4169e1";
      case "mediumpurple":
        return "9370db";
      case "lavender":
        return "e6e6fa";
      case "tan":
        return "d2b48c";
      case "khaki":
        return "f0e68c";

      default:
        return null;
    }
  }

  /**
   * Only rgb(...) and rgba(...) are handled. Alpha and any channels after the third are ignored,
   * so "rgba(0,0,0,0.5)" gives "000000". Decimals, percentages or channels outside 0–255 give
   * null.
   */
  private static String rgbToHex(String rgbValue) {
    if (rgbValue == null || rgbValue.isEmpty()) {
      return null;
    }

    rgbValue = rgbValue.trim().toLowerCase();

    if (rgbValue.startsWith("rgb") && rgbValue.endsWith(")")) {
      try {

        int start = rgbValue.indexOf('(') + 1;
        int end = rgbValue.indexOf(')');
        String valuesStr = rgbValue.substring(start, end);

        String[] values = valuesStr.split(",");
        if (values.length < 3) {
          return null;
        }

        int r = Integer.parseInt(values[0].trim());
        int g = Integer.parseInt(values[1].trim());
        int b = Integer.parseInt(values[2].trim());

        if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
          return null;
        }

        return String.format("%02x%02x%02x", r, g, b);

      } catch (NumberFormatException e) {
        return null;
      }
    }

    return null;
  }

  /**
   * The six- and three-digit forms of the eight basic colors map to their names, and every other
   * input, including named colors, gives "LIGHT_GRAY".
   */
  private static String hexToHighlightColor(String hex) {
    hex = hex.toLowerCase().replace("#", "").trim();

    switch (hex) {
      case "ffff00":
      case "ff0":
        return "YELLOW";

      case "00ff00":
      case "0f0":
        return "GREEN";

      case "00ffff":
      case "0ff":
        return "CYAN";

      case "0000ff":
      case "00f":
        return "BLUE";

      case "ff00ff":
      case "f0f":
        return "MAGENTA";

      case "ff0000":
      case "f00":
        return "RED";

      case "ffffff":
      case "fff":
        return "WHITE";

      case "000000":
      case "000":
        return "BLACK";

      default:
        return "LIGHT_GRAY";
    }
  }

  /**
   * The first declaration whose name matches, ignoring case, is returned trimmed, with the value's
   * case kept. Names are compared exactly, so looking up "color" never picks up
   * "background-color".
   */
  public static String extractStyleValue(String style, String property) {
    if (style == null || style.isEmpty()) {
      return null;
    }

    String[] properties = style.split(";");
    for (String prop : properties) {
      String[] parts = prop.split(":");
      // A declaration with more than one colon, such as one holding a URL, splits into more than
      // two parts and is skipped.
      if (parts.length == 2) {
        String key = parts[0].trim().toLowerCase();
        if (key.equals(property.toLowerCase())) {
          return parts[1].trim();
        }
      }
    }

    return null;
  }

  /**
   * pt values are used unchanged as the size, px values are taken as 0.75pt each, and em and % are
   * taken relative to 12. For example, "16px" gives 12, and "1.5em" and "150%" both give 18.
   * Keywords such as "small" return null, and the size is left unset.
   */
  private static Integer parseFontSize(String fontSizeStr) {
    if (fontSizeStr == null || fontSizeStr.trim().isEmpty()) {
      return null;
    }

    fontSizeStr = fontSizeStr.trim().toLowerCase();

    try {
      double value;

      if (fontSizeStr.endsWith("px")) {
        value = Double.parseDouble(fontSizeStr.replace("px", "").trim()) * 0.75;
      } else if (fontSizeStr.endsWith("pt")) {
        value = Double.parseDouble(fontSizeStr.replace("pt", "").trim());
      } else if (fontSizeStr.endsWith("em")) {
        value = Double.parseDouble(fontSizeStr.replace("em", "").trim());
        value = value * 12.0;
      } else if (fontSizeStr.endsWith("%")) {
        value = Double.parseDouble(fontSizeStr.replace("%", "").trim());
        value = (value / 100.0) * 12.0;
      } else {
        value = Double.parseDouble(fontSizeStr);
      }

      return (int) Math.round(value);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * Only the fill is set, on the run's shading element, which is added if the run has none yet.
   */
  private static void applyRunShading(XWPFRun run, String colorHex) {
    CTRPr rPr = run.getCTR().isSetRPr() ? run.getCTR().getRPr() : run.getCTR().addNewRPr();

    // Only the first shading element is reused, so repeated calls overwrite the same fill.
    CTShd shading = rPr.sizeOfShdArray() > 0 ? rPr.getShdArray(0) : rPr.addNewShd();
    shading.setFill(colorHex);
  }

  /**
   * A paragraph counts as empty when its only content is whitespace text, <br> or <wbr>. Nodes
   * that are neither text nor elements are ignored, so "<p> <br></p>" is empty. Non-<p> elements
   * always return false.
   */
  private static boolean isEmptyParagraph(Element element) {
    if (!"p".equalsIgnoreCase(element.tagName())) {
      return false;
    }

    for (Node node : element.childNodes()) {

      if (node instanceof TextNode) {
        String text = ((TextNode) node).text();
        if (!text.trim().isEmpty()) {
          return false;
        }
      }

      else if (node instanceof Element) {
        Element child = (Element) node;
        String tagName = child.tagName().toLowerCase();

        if (!tagName.equals("br") && !tagName.equals("wbr")) {
          return false;
        }
      }
    }

    return true;
  }
}
