/*
 * Defines the editor text attribute keys for Ruby tokens and their default look. Each key is
 * registered once, when the class loads, with a foreground color and a font style. The private
 * constructor leaves the class as a holder of these constants.
 */
package org.jetbrains.plugins.ruby.ruby.lang.highlighter;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.awt.Font;

import org.jetbrains.annotations.NonNls;

/**
 * The text attributes of Ruby code that the annotator and documentation give, with their default look.
 */
public class RubyHighlighter {
  /**
   * Put before every key's name, so KEYWORD is registered as RUBY_KEYWORD.
   */
  @NonNls private static final String PREFIX = "RUBY_";

  public static final TextAttributesKey KEYWORD = create("KEYWORD", new Color(0, 0, 128), Font.BOLD);
  public static final TextAttributesKey NUMBER = create("NUMBER", new Color(0, 0, 255), Font.PLAIN);
  public static final TextAttributesKey SIMPLE_STRING = create("SIMPLE_STRING", new Color(0, 128, 0), Font.BOLD);
  public static final TextAttributesKey SYMBOL = create("SYMBOL", new Color(102, 14, 122), Font.BOLD);
  public static final TextAttributesKey IVAR = create("IVAR", new Color(102, 14, 122), Font.PLAIN);
  public static final TextAttributesKey GVAR = create("GVAR", new Color(102, 14, 122), Font.ITALIC);
  /**
   * A null foreground sets no color, so only the plain font style is given as the default. The
   * registered name is RUBY_LOCAL_VAR_ID, not the field's name.
   */
  public static final TextAttributesKey LOCAL_VARIABLE = create("LOCAL_VAR_ID", null, Font.PLAIN);
  public static final TextAttributesKey PARAMETER = create("PARAMETER_ID", new Color(0x80, 0x80, 0x80), Font.PLAIN);
  public static final TextAttributesKey METHOD_NAME = create("METHOD_NAME", new Color(0, 0x80, 0x80), Font.BOLD);
  public static final TextAttributesKey CONSTANT_DECLARATION = create("CONSTANT_DECLARATION", Color.BLACK, Font.BOLD);
  public static final TextAttributesKey RUBY_PARAMDEF_CALL = create("PARAMDEF_CALL", new Color(0, 0, 128), Font.PLAIN);

  private RubyHighlighter() {
  }

  /**
   * The font type is a java.awt.Font style constant such as PLAIN, BOLD or ITALIC. The attributes
   * become the key's defaults, under the prefixed name.
   */
  private static TextAttributesKey create(@NonNls String name, Color foreground, int fontType) {
    final TextAttributes attributes = new TextAttributes();
    attributes.setForegroundColor(foreground);
    attributes.setFontType(fontType);
    return TextAttributesKey.createTextAttributesKey(PREFIX + name, attributes);
  }
}
