/*
 * Builds the editor text-attribute keys for RDoc markup, each once, when the class loads, through
 * create with a default foreground and font style. Each key is named PREFIX plus its suffix, so
 * "KEYWORD" becomes "RDOC_KEYWORD".
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.awt.Font;

import org.jetbrains.annotations.NonNls;

/**
 * The text attributes of RDoc markup, with their default look. Users change them on the RDoc
 * colors page.
 */
public class RDocHighlighter {
  /**
   * A compile-time constant, so it already holds its value when the key fields below call create.
   */
  @NonNls private static final String PREFIX = "RDOC_";

  public static final TextAttributesKey KEYWORD = create("KEYWORD", new Color(0, 0, 128), Font.BOLD);
  public static final TextAttributesKey DIRECTIVE = create("DIRECTIVE", new Color(0, 0, 255), Font.PLAIN);
  /**
   * A null foreground sets no colour here, so BOLD and ITALIC give only a font style.
   */
  public static final TextAttributesKey BOLD = create("BOLD", null, Font.BOLD);
  public static final TextAttributesKey ITALIC = create("ITALIC", null, Font.ITALIC);
  public static final TextAttributesKey TYPE_WRITER = create("TYPE_WRITER", new Color(0x40, 0x40, 0x40), Font.PLAIN);
  /**
   * Font style bits combine with OR, so this heading style is both bold and italic.
   */
  public static final TextAttributesKey HEADINGS = create("HEADINGS", new Color(0, 0, 128), Font.BOLD | Font.ITALIC);
  public static final TextAttributesKey URL = create("URL", new Color(0, 0, 255), Font.PLAIN);
  public static final TextAttributesKey EMAIL = create("EMAIL", new Color(0, 0, 255), Font.PLAIN);
  public static final TextAttributesKey NUMBER = create("NUMBER", new Color(0, 0, 255), Font.PLAIN);
  public static final TextAttributesKey STRING = create("STRING", new Color(0, 128, 0), Font.BOLD);
  public static final TextAttributesKey IVAR = create("IVAR", new Color(102, 14, 122), Font.PLAIN);
  public static final TextAttributesKey GVAR = create("GVAR", new Color(102, 14, 122), Font.ITALIC);
  public static final TextAttributesKey SYMBOL = create("SYMBOL", new Color(102, 14, 122), Font.BOLD);
  public static final TextAttributesKey IDENTIFIER = create("IDENTIFIER", new Color(0, 128, 128), Font.PLAIN);

  private RDocHighlighter() {
  }

  /**
   * Makes new TextAttributes for each key; fontType is a java.awt.Font style constant or an OR of
   * several.
   */
  private static TextAttributesKey create(@NonNls String name, Color foreground, int fontType) {
    final TextAttributes attributes = new TextAttributes();
    attributes.setForegroundColor(foreground);
    attributes.setFontType(fontType);
    return TextAttributesKey.createTextAttributesKey(PREFIX + name, attributes);
  }
}
