/*
 * Turns RDoc-style Ruby comment text into HTML for documentation display. The text is first
 * stripped of comment markers, a fixed set of HTML tags is swapped for placeholder words, the
 * remaining angle brackets are escaped, and bullet lists become ul/li markup. An RDocLexer then
 * walks the text, and each token type is mapped to its own markup, with colors taken from a
 * Colorer; class and method names can become links when a symbol is given. After lexing, the
 * placeholders are turned back into tags, a usage block is formatted, indents become &nbsp; and
 * newlines become <br>. The only shared state is two immutable static fields; every call builds
 * its own lexer and Colorer.
 */
package org.jetbrains.plugins.ruby.ruby.lang.documentation;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.ui.ColorUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.rdoc.lexer.RDocLexer;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.highlighter.RubyHighlighter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.utils.MarkupConstants;

/**
 * @noinspection HardCodedStringLiteral
 */
public class RubyDocumentationMarkupUtil implements MarkupConstants {
  /**
   * Appended after every colored token to close the font tag that the matching Colorer string
   * opens.
   */
  @NonNls private static final String fontCloseTag = "</font>";
  /**
   * Matches runs of two or more spaces at the start of the text or just after a newline; the
   * lookbehind keeps the newline itself out of the match, and a single leading space is never
   * matched.
   */
  private static final Pattern indentPattern = Pattern.compile("(^[ ]{2,})|((?<=\\n)[ ]{2,})");

  /**
   * When symbol is null, TYPE and CID tokens fall through to plain text and no links are made. The
   * steps run in a fixed order: escaping before lexing, and restoring tags, the usage block and
   * indent replacement before newlines become <br>.
   */
  public static String processCodeDocumentation(@Nullable Symbol symbol, @NonNls @NotNull final String text) {

    // Trims, drops a first line made only of two or more '#', then drops one '#' at each line
    // start. The known tags become placeholders before '<' and '>' are escaped, so they survive,
    // e.g. "# See <b>x</b> <T>" becomes " See B_OPEN_TAGxB_CLOSE_TAG &lt;T&gt;".
    String docText = escapeTagsToPlaceholders(text.trim()
      // Multiline header
      .replaceAll("^##+\\n", "")
      // Comments
      .replaceAll("(^#)|((?<=\\n)#)", ""))
      .replaceAll("<", "&lt;")
      .replaceAll(">", "&gt;");

    // Runs after escaping, so the ul and li tags it adds stay as literal markup.
    docText = formatBulletList(docText);

    Colorer colorer = new Colorer();
    StringBuilder result = new StringBuilder();
    final RDocLexer lexer = new RDocLexer(true);
    lexer.start(docText);
    // The two preceding token types are kept so that a name written right after "Class#" can be
    // found.
    IElementType token = null;
    IElementType prevToken = null;
    IElementType prevPrevToken = null;

    // getTokenType returns null once the lexer has used up its input, which ends the loop.
    while ((token = lexer.getTokenType()) != null) {
      final String tokenText = lexer.getTokenText();

      if (token == RDocTokenTypes.HEADINGS) {
        appendHeading(result, tokenText);
      }
      else if (token == RDocTokenTypes.RULE) {
        result.append("<hr>");
      }
      else if (token == RDocTokenTypes.ITALIC) {
        // This branch and the next three drop the first and last character of the token, e.g. a
        // token "_word_" is emitted as "word".
        result.append("<em>").append(
          tokenText.substring(1, tokenText.length() - 1)).append("</em>");
      }
      else if (token == RDocTokenTypes.BOLD) {
        result.append("<b>").append(
          tokenText.substring(1, tokenText.length() - 1)).append("</b>");
      }
      else if (token == RDocTokenTypes.TYPE_WRITER) {
        result.append("<code>").append(
          tokenText.substring(1, tokenText.length() - 1)).append("</code>");
      }
      else if (token == RDocTokenTypes.DIRECTIVE) {
        result.append(colorer.getDirectiveColor()).append(
          tokenText.substring(1, tokenText.length() - 1)).append(fontCloseTag);

      }
      else if (token == RDocTokenTypes.INTEGER || token == RDocTokenTypes.FLOAT) {
        // Numbers and strings keep their full token text, wrapped in nested style tags and a color
        // font tag.
        result.append("<em>").append("<code>").append(colorer.getNumberColor()).append(
          tokenText).append(fontCloseTag).append("</code>").append("</em>");
      }
      else if (token == RDocTokenTypes.STRING) {
        result.append("<b>").append("<code>").append(colorer.getStringColor()).append(
          tokenText).append(fontCloseTag).append("</code>").append("</b>");
      }
      else if (token == RDocTokenTypes.VAR) {
        result.append("<b>").append("<em>").append("<code>").append(colorer.getInstanceVarColor()).append(
          tokenText).append(fontCloseTag).append("</code>").append("</em>").append("</b>");
      }
      else if (token == RDocTokenTypes.GVAR) {
        result.append("<b>").append("<code>").append(colorer.getGlobalVarColor()).append(
          tokenText).append(fontCloseTag).append("</code>").append("</b>");
      }
      else if (token == RDocTokenTypes.SYMBOL) {
        result.append("<b>").append("<code>").append(colorer.getSymbolColor()).append(
          tokenText).append(fontCloseTag).append("</code>").append("</b>");
      }
      else if (token == RDocTokenTypes.RESWORD || token == RDocTokenTypes.PARAM || token == RDocTokenTypes.RETURN) {
        result.append("<b>").append("<code>").append(colorer.getKeywordColor()).append(
          tokenText).append(fontCloseTag).append("</code>").append("</b>");
      }
      else if (token == RDocTokenTypes.URL) {
        // The token text serves as both the link target and the visible text.
        result.append(
          "<a href=\"" + tokenText + "\">" + tokenText + "</a>"
        );
      }
      else if (token == RDocTokenTypes.EMAIL) {
        result.append(
          "<a href=\"mailto:" + tokenText + "\">" + tokenText + "</a>"
        );
      }
      else if (symbol != null && (token == RDocTokenTypes.TYPE || token == RDocTokenTypes.CID)) {
        // A name following "Class#" is resolved as a method, otherwise as a class
        boolean isClassRef = !(prevPrevToken == RDocTokenTypes.CID && prevToken == RDocTokenTypes.HASH);
        // When the token follows a CID and then a HASH, it is looked up with the empty context
        // resolve types and shown as a method reference; otherwise it is looked up among class
        // types. Names that resolve to nothing are emitted unchanged.
        Symbol symbolRef = resolveSymbol(symbol, tokenText, isClassRef);
        if (symbolRef != null) {
          result.append(RubyHelpUtil.createRefText(symbolRef, !isClassRef));
        } else {
          result.append(tokenText);
        }
      }
      else {
        result.append(tokenText);
      }
      // The history shift must come after the branch above has read prevToken and prevPrevToken
      // for the current token.
      lexer.advance();
      prevPrevToken = prevToken;
      prevToken = token;
    }

    // The tags were kept as placeholder words while the lexer ran, so they are restored only now;
    // <i> and </i> come back as <em> and </em>, since they share placeholders.
    String markedText = result.toString();

    // Restore original tags
    markedText = restoreTagsFromPlaceholders(markedText);

    // Format usage block
    markedText = formatUsageBlock(markedText);

    // Must run while the newlines are still '\n', since indentPattern looks for them.
    markedText = replaceIndentWithNbsp(markedText);

    // Replace double hyphen and new line with html form
    markedText = markedText.replaceAll("\\n", "<br>").replaceAll("--", "&ndash;");
    // The "--" replacement also applies to any "--" inside the markup built above.
    return markedText;
  }

  /**
   * Resolve symbol's name from Text to Link symbol
   * @param currentSymbol - current symbol
   * @param textName - text representation of symbol
   * @param checkContext - whether to resolve among class types
   * @return Link symbol if resolving was success, null - otherwise
   */
  @Nullable
  private static Symbol resolveSymbol(Symbol currentSymbol, String textName, boolean checkContext) {
    // Returns null when the symbol has no PSI element or one that is not an RPsiElement, so the
    // caller emits plain text.
    PsiElement element = currentSymbol.getPsiElement();
    if (element == null || !(element instanceof RPsiElement)) {
      return null;
    }

    // checkContext true limits the search to class types; false uses the empty context resolve
    // types.
    TypeSet types =  checkContext ? SymbolUtil.getClassTypes() : Types.EMPTY_CONTEXT_RESOLVE_TYPES;
    RPsiElement el = (RPsiElement) element;
    return SymbolUtil.findSymbolInContext(el, textName, types, Context.MIXED_PRIVATE, null);
  }

  /**
   * The count of leading '=' characters plus one gives the header level, e.g. "== Title" gives
   * counter 2 and "<h3>Title</h3>", and text with no '=' becomes h1.
   */
  private static void appendHeading(final StringBuilder result, final String headingText) {
    final String marker = headingText.trim();

    int counter = 0;
    for (int i = 0; i < marker.length(); i++) {
      if (marker.charAt(i)!= '=') {
        break;
      }
      counter++;
    }
    result.append("<h" + (counter + 1) + ">" + marker.substring(counter).trim() + "</h" + (counter + 1) + ">");
  }

  public static String processGemDocumentation(@NonNls @NotNull final String text) {
    // Passes a null symbol, so names in gem docs are never resolved to links.
    return processCodeDocumentation(null, text);
  }

  /**
   * Replaces every indent of two or more spaces at a line start with the same number of "&nbsp;".
   */
  private static String replaceIndentWithNbsp(String text) {
    // appendReplacement copies the text between matches unchanged. Each space becomes one
    // "&nbsp;", e.g. "   x" becomes "&nbsp;&nbsp;&nbsp;x".
    StringBuffer result = new StringBuffer();
    // Each match is swapped for one "&nbsp;" per space, while appendReplacement copies the text
    // between matches, e.g. "a\n   b" becomes "a\n&nbsp;&nbsp;&nbsp;b".
    Matcher matcher = indentPattern.matcher(text);
    while (matcher.find()) {
      StringBuilder sb = new StringBuilder(matcher.group().length());
      for (int i = 0; i < matcher.group().length(); i++) {
        sb.append("&nbsp;");
      }
      matcher.appendReplacement(result, sb.toString());
    }
    matcher.appendTail(result);
    return result.toString();
  }

  private static String escapeTagsToPlaceholders(String text) {
    // Only exact lowercase tags with no attributes are matched; these strings hold no regex
    // metacharacters, so replaceAll acts as a literal replace here.
    return text.replaceAll("<b>", "B_OPEN_TAG").replaceAll("</b>", "B_CLOSE_TAG")
        .replaceAll("<em>", "EM_OPEN_TAG").replaceAll("</em>", "EM_CLOSE_TAG")
        .replaceAll("<i>", "EM_OPEN_TAG").replaceAll("</i>", "EM_CLOSE_TAG")
        .replaceAll("<tt>", "TT_OPEN_TAG").replaceAll("</tt>", "TT_CLOSE_TAG")
        .replaceAll("<code>", "CODE_OPEN_TAG").replaceAll("</code>", "CODE_CLOSE_TAG")
        .replaceAll("<h1>", "H_OPEN_TAG_ONE").replaceAll("</h1>", "H_CLOSE_TAG_ONE")
        .replaceAll("<h2>", "H_OPEN_TAG_TWO").replaceAll("</h2>", "H_CLOSE_TAG_TWO")
        .replaceAll("<h3>", "H_OPEN_TAG_THREE").replaceAll("</h3>", "H_CLOSE_TAG_THREE")
        .replaceAll("<h4>", "H_OPEN_TAG_FOUR").replaceAll("</h4>", "H_CLOSE_TAG_FOUR");
  }

  private static String restoreTagsFromPlaceholders(String text) {
    // Reverses escapeTagsToPlaceholders after lexing; any placeholder word already present in the
    // comment text also becomes a tag.
    return text.replaceAll("B_OPEN_TAG", "<b>").replaceAll("B_CLOSE_TAG", "</b>")
      .replaceAll("EM_OPEN_TAG", "<em>").replaceAll("EM_CLOSE_TAG", "</em>")
      .replaceAll("TT_OPEN_TAG", "<tt>").replaceAll("TT_CLOSE_TAG", "</tt>")
      .replaceAll("CODE_OPEN_TAG", "<code>").replaceAll("CODE_CLOSE_TAG", "</code>")
      .replaceAll("H_OPEN_TAG_ONE", "<h1>").replaceAll("H_CLOSE_TAG_ONE", "</h1>")
      .replaceAll("H_OPEN_TAG_TWO", "<h2>").replaceAll("H_CLOSE_TAG_TWO", "</h2>")
      .replaceAll("H_OPEN_TAG_THREE", "<h3>").replaceAll("H_CLOSE_TAG_THREE", "</h3>")
      .replaceAll("H_OPEN_TAG_FOUR", "<h4>").replaceAll("H_CLOSE_TAG_FOUR", "</h4>");
  }

  /**
   * Scans the lines: blank lines are skipped, lines starting with one space may come before the
   * block, and the first line with five leading spaces starts it. The text is returned unchanged
   * if a non-blank line without a leading space appears, if a non-blank line without five spaces
   * follows the block start, or if no block is found.
   */
  private static String formatUsageBlock(String docText) {
    ArrayList<String> lines = splitLines(docText);
    if (lines.size() == 1) {
      return docText;
    }

    int startUsageIndex = -1;
    String prefix1 = " ";
    String prefix2 = "     ";
    for (int i = 0; i < lines.size(); i++) {
      String line = lines.get(i);
      if (StringUtil.isEmptyOrSpaces(line)) {
        continue;
      }
      if (line.startsWith(prefix2)) {
        if (startUsageIndex == -1) {
          startUsageIndex = i;
        }
        continue;
      }
      if (startUsageIndex != -1) {
        return docText;
      }
      if (line.startsWith(prefix1)) {
        continue;
      }
      return docText;
    }
    if (startUsageIndex == -1) {
      return docText;
    }

    final StringBuilder result = new StringBuilder();
    // Lines before startUsageIndex follow the "ruby.doc.usage" header unchanged. The
    // "ruby.doc.description" header replaces the newline before the block's first line, and each
    // block line loses four characters, e.g. " foo(a)" then "     Does x" gives " foo(a)", the
    // header, then " Does x".
    result.append("<h3>").append(RBundle.message("ruby.doc.usage")).append(":</h3>");
    for (int i = 0; i < lines.size(); i++) {
      if (i == startUsageIndex) {
        result.append("<h3>").append(RBundle.message("ruby.doc.description")).append(":</h3>");
      } else if (i > 0){
        result.append("\n");
      }
      final String line = lines.get(i);
      if (StringUtil.isEmptyOrSpaces(line)) {
        result.append(line);
      } else {
        if (i < startUsageIndex) {
          result.append(line);
        }
        else {
          result.append(line.substring(4));
        }
      }
    }
    return result.toString();
  }

  private static String formatBulletList(String docText) {
    ArrayList<String> lines = splitLines(docText);
    // A single line is never turned into a list, even if it starts with a bullet.
    if (lines.size() == 1) {
      return docText;
    }

    boolean openUlTag = false;
    // The list state holds the bullet prefix exactly, an all-space copy of the same length, and
    // that length.
    String bulletPrefixWithSpaces = null, bulletPrefixSpacesOnly = null;
    int bulletPrefixLength = 0;
    StringBuilder result = new StringBuilder();
    for (String line : lines) {
      if (openUlTag) {
        if (StringUtil.isEmptyOrSpaces(line)) {
          if (result.length() > 0) {
            result.append("\n");
          }
          result.append(line);
        }
        else if (line.startsWith(bulletPrefixSpacesOnly)) {
          if (result.length() > 0) {
            result.append("\n");
          }
          result.append(line.substring(bulletPrefixLength));
        }
        else if (line.startsWith(bulletPrefixWithSpaces)) {
          result.append("</li><li>");
          result.append(line.substring(bulletPrefixLength));
        }
        else {
          // Any other line closes the list and follows "</ul>" with no newline between them, e.g.
          // "* a", "  b", "* c", "x" gives "<ul><li>a\nb</li><li>c</li></ul>x".
          openUlTag = false;
          result.append("</li></ul>");
          result.append(line);
        }
        continue;
      }
      bulletPrefixWithSpaces = findBulletPrefix(line);
      if (bulletPrefixWithSpaces != null) {
        openUlTag = true;
        bulletPrefixSpacesOnly = bulletPrefixWithSpaces.replaceAll("\\*", " ");
        bulletPrefixLength = bulletPrefixWithSpaces.length();
        result.append("<ul><li>").append(line.substring(bulletPrefixLength));
        continue;
      }
      if (result.length() > 0) {
        result.append("\n");
      }
      result.append(line);
    }
    if (openUlTag) {
      result.append("</li></ul>");
    }
    return result.toString();
  }

  @Nullable
  private static String findBulletPrefix(String text) {
    // Returns the whole prefix, including spaces before and after the '*', e.g. "  *  item" gives
    // "  *  "; a '*' with no following space does not match.
    Matcher matcher = Pattern.compile("^([ ]*\\*[ ]+)").matcher(text);
    return matcher.find() ? matcher.group() : null;
  }

  /**
   * Splits only on '\n'. The result always has at least one element, and a trailing newline adds
   * an empty last line, e.g. "a\n" gives ["a", ""].
   */
  private static ArrayList<String> splitLines(String text) {
    int lineStart = 0;
    ArrayList<String> lines = new ArrayList<String>();
    int newLineIndex;
    while ((newLineIndex = text.indexOf('\n', lineStart)) != -1) {
      lines.add(text.substring(lineStart, newLineIndex));
      lineStart = newLineIndex + 1;
    }
    lines.add(text.substring(lineStart));
    return lines;
  }

  public static void appendBold(@NotNull StringBuilder builder, @Nullable String content) {
    // StringBuilder.append writes "null" for null content; appendCode and appendBoldCode act the
    // same way.
    builder.append("<b>").append(content).append("</b>");
  }

  public static void appendCode(@NotNull StringBuilder builder, @Nullable String content) {
    builder.append("<code>").append(content).append("</code>");
  }

  public static void appendBoldCode(@NotNull StringBuilder builder, @Nullable String content) {
    builder.append("<b>").append("<code>").append(content).append("</code>").append("</b>");
  }

  private static final class Colorer {
    /**
     * Returns an opening font tag with the hex form of the key's default foreground color, or an
     * empty string when the key has no such color.
     */
    private static String colorOf(TextAttributesKey key) {
      final Color color = key.getDefaultAttributes().getForegroundColor();
      return color != null ? ("<font color=#" + ColorUtil.toHex(color) + ">") : "";
    }

    private final String directiveColor;
    private final String keywordColor;
    private final String numberColor;
    private final String stringColor;
    private final String symbolColor;
    private final String instanceVarColor;
    private final String globalVarColor;

    public Colorer() {
      // Unit test mode uses fixed tags, so test output does not depend on the default text
      // attributes.
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        directiveColor = "<font color=#0000FF>";
        keywordColor = "<font color=#000066>";
        numberColor = "<font color=#0000FF>";
        stringColor = "<font color=#006600>";
        symbolColor = "<font color=#0099FF>";
        instanceVarColor = "<font color=#9900FF>";
        globalVarColor = "<font color=#000000>";
      }
      else {
        // Directives take the same color key as numbers.
        directiveColor = colorOf(RubyHighlighter.NUMBER);
        keywordColor = colorOf(RubyHighlighter.KEYWORD);
        numberColor = colorOf(RubyHighlighter.NUMBER);
        stringColor = colorOf(RubyHighlighter.SIMPLE_STRING);
        symbolColor = colorOf(RubyHighlighter.SYMBOL);
        instanceVarColor = colorOf(RubyHighlighter.IVAR);
        globalVarColor = colorOf(RubyHighlighter.GVAR);
      }
    }

    private String getDirectiveColor() {
      return directiveColor;
    }

    private String getKeywordColor() {
      return keywordColor;
    }

    private String getNumberColor() {
      return numberColor;
    }

    private String getStringColor() {
      return stringColor;
    }

    private String getSymbolColor() {
      return symbolColor;
    }

    private String getInstanceVarColor() {
      return instanceVarColor;
    }

    private String getGlobalVarColor() {
      return globalVarColor;
    }
  }
}
