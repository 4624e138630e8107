/*
 * Tokenizes the whole range at once in start. It runs _ERbLexer over the text, lexes each code
 * token again with a RubyLexer at the configured language level, and stores each token's type and
 * start in two parallel lists. The other methods only move an index over those lists; the initial
 * state passed to start is ignored.
 */
package org.jetbrains.plugins.ruby.erb.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Lexes an ERb file for its Ruby tree: the code of each tag gives Ruby tokens, and everything
 * between two pieces of code (delimiters, template text, comments) is one line end, since ERb runs
 * each tag's code as a statement of its own.
 */
public class ERbRubyLexer extends LexerBase {
  private final LanguageLevel myLanguageLevel;
  private CharSequence myBuffer;
  private int myBufferEnd;
  private final List<IElementType> myTypes = new ArrayList<IElementType>();
  /**
   * Holds one more entry than myTypes, because start appends the range end last; the end of token
   * i is therefore the start of token i+1.
   */
  private final List<Integer> myStarts = new ArrayList<Integer>();
  private int myIndex;

  public ERbRubyLexer(@NotNull LanguageLevel languageLevel) {
    myLanguageLevel = languageLevel;
  }

  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myBufferEnd = endOffset;
    myTypes.clear();
    myStarts.clear();
    myIndex = 0;
    final _ERbLexer erbLexer = new _ERbLexer();
    final RubyLexer rubyLexer = new RubyLexer(myLanguageLevel);
    // Set after a tEOL is added. A run of non-code tokens between two tags, such as "%>", text,
    // "<%=", then yields one tEOL instead of three.
    boolean inSeparator = false;
    for (erbLexer.start(buffer, startOffset, endOffset, 0); erbLexer.getTokenType() != null; erbLexer.advance()) {
      if (erbLexer.getTokenType() == ERbTokenTypes.RUBY_CODE_IN_ERB) {
        // The Ruby lexer restarts in state 0 for each tag, so no Ruby lexer state carries from one
        // tag to the next.
        for (rubyLexer.start(buffer, erbLexer.getTokenStart(), erbLexer.getTokenEnd(), 0); rubyLexer.getTokenType() != null; rubyLexer.advance()) {
          myTypes.add(rubyLexer.getTokenType());
          myStarts.add(rubyLexer.getTokenStart());
        }
        inSeparator = false;
      }
      else if (!inSeparator) {
        myTypes.add(RubyTokenTypes.tEOL);
        // This tEOL spans from the start of the first non-code token up to the next recorded
        // start, so it covers the whole run.
        myStarts.add(erbLexer.getTokenStart());
        inSeparator = true;
      }
    }
    myStarts.add(endOffset);
  }

  public int getState() {
    // Always 0, since every token is computed in start and restarting from a saved state has
    // nothing to resume.
    return 0;
  }

  public IElementType getTokenType() {
    return myIndex < myTypes.size() ? myTypes.get(myIndex) : null;
  }

  public int getTokenStart() {
    // After the last token this reads the appended end entry, so the start returned is the range
    // end.
    return myStarts.get(myIndex);
  }

  public int getTokenEnd() {
    return myStarts.get(myIndex + 1);
  }

  public void advance() {
    // Stops at the end, so getTokenType stays null once the tokens run out.
    if (myIndex < myTypes.size()) myIndex++;
  }

  @NotNull
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  public int getBufferEnd() {
    return myBufferEnd;
  }
}
