/*
 * Maps the ERb lexer's four delimiter tokens to one bold key and its three comment tokens to one
 * italic key. The static map is filled once when the class loads and is read for each token, and a
 * fresh _ERbLexer supplies the tokens.
 */
package org.jetbrains.plugins.ruby.erb.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.lexer._ERbLexer;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;

/**
 * Colours the ERb markup of a file: the tag delimiters and the comments. Template text and Ruby
 * code are left to the highlighters of their own languages.
 */
public class ERbFileHighlighterImpl extends SyntaxHighlighterBase {
  /**
   * These colours and font styles are only the defaults that create registers with each key.
   */
  public static final TextAttributesKey ERB_DELIMITER = create("ERB_DELIMITER", new Color(0x80, 0x40, 0), Font.BOLD);
  public static final TextAttributesKey ERB_COMMENT = create("ERB_COMMENT", new Color(0x80, 0x80, 0x80), Font.ITALIC);

  /**
   * Tokens not in the map, such as template text and Ruby code, get null here, and pack turns null
   * into an empty array, so they get no ERb colour.
   */
  private static final Map<IElementType, TextAttributesKey> attributesByType = new HashMap<IElementType, TextAttributesKey>();

  static {
    attributesByType.put(ERbTokenTypes.SCRIPTLET_START, ERB_DELIMITER);
    attributesByType.put(ERbTokenTypes.EXPRESSION_START, ERB_DELIMITER);
    attributesByType.put(ERbTokenTypes.SCRIPTLET_END, ERB_DELIMITER);
    // OMIT_NEW_LINE is the "-%>" end, coloured like the other delimiters.
    attributesByType.put(ERbTokenTypes.OMIT_NEW_LINE, ERB_DELIMITER);
    attributesByType.put(ERbTokenTypes.ERB_COMMENT_START, ERB_COMMENT);
    attributesByType.put(ERbTokenTypes.ERB_COMMENT_CHARACTERS, ERB_COMMENT);
    attributesByType.put(ERbTokenTypes.ERB_COMMENT_END, ERB_COMMENT);
  }

  private static TextAttributesKey create(@NonNls String name, Color foreground, int fontType) {
    final TextAttributes attributes = new TextAttributes();
    attributes.setForegroundColor(foreground);
    attributes.setFontType(fontType);
    return TextAttributesKey.createTextAttributesKey(name, attributes);
  }

  @NotNull
  public Lexer getHighlightingLexer() {
    // Returns a new lexer on each call, because the lexer keeps its scan position and state in
    // fields.
    return new _ERbLexer();
  }

  @NotNull
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    return pack(attributesByType.get(tokenType));
  }
}
