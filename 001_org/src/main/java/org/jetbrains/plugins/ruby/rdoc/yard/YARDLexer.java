/*
 * Extends RDocLexer to track, for the current line, the width of its leading whitespace and
 * whether the current token starts a line. start and advance keep both values current, and the
 * helper methods let a caller step past whitespace tokens.
 */
package org.jetbrains.plugins.ruby.rdoc.yard;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.rdoc.lexer.RDocLexer;

public class YARDLexer extends RDocLexer {
  private int indent = 0;
  private boolean atEol = true;

  public YARDLexer(boolean trackTypes) {
    super(trackTypes);
  }

  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    super.start(buffer, startOffset, endOffset, initialState);
    atEol = true;
    updateIndent(getTokenType());
  }

  public void advance() {
    // atEol is read before super.advance, so it tells whether the token just passed was an EOL and
    // the new current token is therefore the first on its line.
    atEol = getTokenType() == RDocTokenTypes.EOL;
    super.advance();
    if (atEol) {
      updateIndent(getTokenType());
    }
  }

  public IElementType getNonWhitespaceTokenType() {
    skipWhitespace();
    return getTokenType();
  }

  public void advanceToNonWhitespaceToken() {
    advance();
    skipWhitespace();
  }

  public int getLastIndent() {
    return indent;
  }

  public boolean afterEol() {
    return atEol;
  }

  private void updateIndent(IElementType tokenType) {
    if (tokenType == RDocTokenTypes.WHITESPACE) {
      // The indent is the length of that leading whitespace token, e.g. a token spanning offsets 4
      // to 7 gives 3; any other first token gives 0.
      indent = getTokenEnd() - getTokenStart();
    } else {
      indent = 0;
    }
  }


  private void skipWhitespace() {
    // Stops at the first non-whitespace token or at the end, where the token type is no longer
    // WHITESPACE.
    while (getTokenType() == RDocTokenTypes.WHITESPACE) {
      advance();
    }
  }

}
