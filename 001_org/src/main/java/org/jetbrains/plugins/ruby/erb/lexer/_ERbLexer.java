/*
 * Works as a three-state scanner: in template text it looks for a tag opening, in a tag's code it
 * scans to the first closing delimiter, and in a comment it scans to the first "%>". locateToken
 * computes one token from myTokenStart and the current state. It records the state the token began
 * in, so getState lets lexing restart at that token.
 */
package org.jetbrains.plugins.ruby.erb.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;

/**
 * Splits ERb text into template text, tag delimiters, the Ruby code of each tag and comments.
 * A tag ends at the first "%>" after its start, as ERb reads it; "<%%" is template text.
 */
public class _ERbLexer extends LexerBase {
  private static final int IN_TEMPLATE = 0;
  private static final int IN_RUBY = 1;
  private static final int IN_COMMENT = 2;

  private CharSequence myBuffer;
  private int myBufferEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;
  private int myState;
  /**
   * The state the current token began in, returned by getState; myState already holds the state
   * that follows the token.
   */
  private int myTokenState;

  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myBufferEnd = endOffset;
    myTokenStart = startOffset;
    myState = initialState;
    locateToken();
  }

  public int getState() {
    return myTokenState;
  }

  public IElementType getTokenType() {
    return myTokenType;
  }

  public int getTokenStart() {
    return myTokenStart;
  }

  public int getTokenEnd() {
    return myTokenEnd;
  }

  public void advance() {
    myTokenStart = myTokenEnd;
    locateToken();
  }

  @NotNull
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  public int getBufferEnd() {
    return myBufferEnd;
  }

  private boolean at(int offset, String text) {
    // Nothing matches past the range end, so a tag opening cut off by endOffset is read as text.
    if (offset + text.length() > myBufferEnd) return false;
    for (int i = 0; i < text.length(); i++) {
      if (myBuffer.charAt(offset + i) != text.charAt(i)) return false;
    }
    return true;
  }

  /** The offset of the next tag end ("%>", or "-%>" for the code of a tag) from p, or the buffer end. */
  private int findTagEnd(int p, boolean withTrim) {
    for (int i = p; i < myBufferEnd; i++) {
      // withTrim lets "-%>" end code, which keeps the "-" out of the Ruby code. Comment text stops
      // only at "%>", so a "-" before it stays comment characters.
      if (at(i, "%>") || withTrim && at(i, "-%>")) return i;
    }
    // An unclosed tag's code or comment runs to the range end.
    return myBufferEnd;
  }

  private void locateToken() {
    myTokenState = myState;
    final int p = myTokenStart;
    // A null type marks the end of lexing.
    if (p >= myBufferEnd) {
      myTokenType = null;
      myTokenEnd = p;
      return;
    }
    switch (myState) {
      case IN_RUBY:
        if (at(p, "-%>")) {
          finish(ERbTokenTypes.OMIT_NEW_LINE, p + 3, IN_TEMPLATE);
        }
        else if (at(p, "%>")) {
          finish(ERbTokenTypes.SCRIPTLET_END, p + 2, IN_TEMPLATE);
        }
        else {
          // Never empty: if p were at "%>" or "-%>", the checks above would have taken it.
          finish(ERbTokenTypes.RUBY_CODE_IN_ERB, findTagEnd(p, true), IN_RUBY);
        }
        return;
      case IN_COMMENT:
        if (at(p, "%>")) {
          finish(ERbTokenTypes.ERB_COMMENT_END, p + 2, IN_TEMPLATE);
        }
        else {
          finish(ERbTokenTypes.ERB_COMMENT_CHARACTERS, findTagEnd(p, false), IN_COMMENT);
        }
        return;
      default:
        // Example: "a<%%b<%= x %>" gives text "a<%%b" (0..5), EXPRESSION_START "<%=" (5..8), code
        // " x " (8..11) and SCRIPTLET_END "%>" (11..13).
        if (at(p, "<%") && !at(p, "<%%")) {
          // "<%==" is checked before "<%=", so the second "=" goes into the delimiter and not into
          // the Ruby code.
          if (at(p, "<%#")) {
            finish(ERbTokenTypes.ERB_COMMENT_START, p + 3, IN_COMMENT);
          }
          else if (at(p, "<%==")) {
            finish(ERbTokenTypes.EXPRESSION_START, p + 4, IN_RUBY);
          }
          else if (at(p, "<%=")) {
            finish(ERbTokenTypes.EXPRESSION_START, p + 3, IN_RUBY);
          }
          else {
            // For "<%-" the dash becomes part of the opening delimiter.
            finish(ERbTokenTypes.SCRIPTLET_START, at(p, "<%-") ? p + 3 : p + 2, IN_RUBY);
          }
          return;
        }
        int end = at(p, "<%%") ? p + 3 : p;
        // Text runs on to the next real tag opening; an escaped "<%%" is stepped over whole and
        // never stops it.
        while (end < myBufferEnd && !(at(end, "<%") && !at(end, "<%%"))) {
          end += at(end, "<%%") ? 3 : 1;
        }
        finish(ERbTokenTypes.TEMPLATE_CHARACTERS_IN_RHTML, end, IN_TEMPLATE);
    }
  }

  private void finish(IElementType type, int end, int nextState) {
    myTokenType = type;
    // Keeps every token end inside the range.
    myTokenEnd = Math.min(end, myBufferEnd);
    myState = nextState;
  }
}
