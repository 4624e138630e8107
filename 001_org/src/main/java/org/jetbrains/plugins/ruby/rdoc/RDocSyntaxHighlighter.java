/*
 * Maps RDoc lexer token types to editor color keys so the IDE can color RDoc text. A static table
 * is filled once when the class loads, and getTokenHighlights looks each token type up in it.
 * getHighlightingLexer supplies the RDocLexer whose tokens are looked up.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rdoc.lexer.RDocLexer;

public class RDocSyntaxHighlighter extends SyntaxHighlighterBase implements RDocTokenTypes {
  /**
   * Shared by all instances, written only in the static block and only read afterwards. Several
   * token types share one key, e.g. INTEGER and FLOAT both map to NUMBER, and the tag tokens map
   * to KEYWORD.
   */
  private static final Map<IElementType, TextAttributesKey> attributesByType = new HashMap<IElementType, TextAttributesKey>();

  static {
    attributesByType.put(RESWORD, RDocHighlighter.KEYWORD);
    attributesByType.put(DIRECTIVE, RDocHighlighter.DIRECTIVE);
    attributesByType.put(BOLD, RDocHighlighter.BOLD);
    attributesByType.put(ITALIC, RDocHighlighter.ITALIC);
    attributesByType.put(TYPE_WRITER, RDocHighlighter.TYPE_WRITER);
    attributesByType.put(HEADINGS, RDocHighlighter.HEADINGS);
    attributesByType.put(URL, RDocHighlighter.URL);
    attributesByType.put(EMAIL, RDocHighlighter.EMAIL);

    attributesByType.put(INTEGER, RDocHighlighter.NUMBER);
    attributesByType.put(FLOAT, RDocHighlighter.NUMBER);
    attributesByType.put(STRING, RDocHighlighter.STRING);

    attributesByType.put(VAR, RDocHighlighter.IVAR);
    attributesByType.put(GVAR, RDocHighlighter.GVAR);
    attributesByType.put(SYMBOL, RDocHighlighter.SYMBOL);

    attributesByType.put(PARAM, RDocHighlighter.KEYWORD);
    attributesByType.put(RETURN, RDocHighlighter.KEYWORD);
    attributesByType.put(RAISE, RDocHighlighter.KEYWORD);
    attributesByType.put(ATTRIBUTE_DIRECTIVE, RDocHighlighter.KEYWORD);
    attributesByType.put(METHOD_DIRECTIVE, RDocHighlighter.KEYWORD);
    attributesByType.put(TYPE_TAG, RDocHighlighter.KEYWORD);
    attributesByType.put(DEPRECATED, RDocHighlighter.KEYWORD);

    attributesByType.put(TYPE, RDocHighlighter.IDENTIFIER);
    attributesByType.put(MESSAGE, RDocHighlighter.IDENTIFIER);
  }

  @NotNull
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // A token type with no entry makes get return null, and that null is passed to pack as it is.
    return pack(attributesByType.get(tokenType));
  }

  @NotNull
  public Lexer getHighlightingLexer() {
    // A new lexer is built on each call, so no lexing position is shared between callers.
    return new RDocLexer(true);
  }
}
