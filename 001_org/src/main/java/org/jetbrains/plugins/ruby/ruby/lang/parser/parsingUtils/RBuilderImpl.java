/*
 * Adapts a PsiBuilder to the RBuilder calls the grammar rules make: token reads, comparisons and
 * markers pass straight through, while line ends, which reach the rules as ordinary tokens, are
 * looked past or eaten on request. Besides the builder it keeps parser state shared across rules:
 * a stack of end-token sets that startScope and finishScope push and pop in pairs, the flag
 * telling whether a "do" belongs to a command call, and a counter of ARG rule entries for debug
 * output. The language level is fixed at construction.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * The RBuilder over a PsiBuilder, for one language level.
 */
public class RBuilderImpl implements RBuilder {
  private static final Logger LOG = Logger.getInstance(RBuilderImpl.class.getName());

  private final PsiBuilder myBuilder;
  private final LanguageLevel myLanguageLevel;
  /**
   * The innermost construct's end set is on top, but isAcceptableErrorToken checks every set on
   * the stack, not only the top one.
   */
  private final Deque<TokenSet> myScopes = new ArrayDeque<TokenSet>();
  /**
   * Read once per builder from the system property ruby.debug.parser; it is false unless that
   * property is "true", ignoring case.
   */
  private final boolean myDebug = Boolean.getBoolean("ruby.debug.parser");
  /**
   * Starts true, so a "do" counts as a command call's block until a rule turns this off.
   */
  private boolean myAcceptDoBlockCall = true;
  private int myArgCount;

  public RBuilderImpl(@NotNull PsiBuilder builder, @NotNull LanguageLevel languageLevel) {
    myBuilder = builder;
    myLanguageLevel = languageLevel;
  }

  @NotNull
  public RMarker mark() {
    return mark(false);
  }

  @NotNull
  public RMarker mark(boolean passEOLs) {
    if (passEOLs) {
      passEOLs();
    }
    return new RMarker(myBuilder.mark());
  }

  public void error(@NotNull String message) {
    myBuilder.error(message);
  }

  public IElementType getTokenType() {
    return myBuilder.getTokenType();
  }

  public String getTokenText() {
    return myBuilder.getTokenText();
  }

  public int getTokenLength() {
    // At end of input the builder gives no text, so the length is 0 there.
    final String text = myBuilder.getTokenText();
    return text == null ? 0 : text.length();
  }

  public int getTokenStart() {
    return myBuilder.getCurrentOffset();
  }

  public int getLastWhitespaceEnd() {
    // Walks raw tokens back from the current one and does not stop at other tokens, so the
    // whitespace found may lie several tokens back; for "a  b" at b, step -1 is whitespace and the
    // token at step 0 (b) starts at 3.
    for (int step = -1; myBuilder.rawLookup(step) != null; step--) {
      if (TokenBNF.tWHITESPACES.contains(myBuilder.rawLookup(step))) {
        return myBuilder.rawTokenTypeStart(step + 1);
      }
    }
    return -1;
  }

  public void advanceLexer() {
    myBuilder.advanceLexer();
  }

  public boolean eof() {
    return myBuilder.eof();
  }

  public boolean compare(IElementType type) {
    return myBuilder.getTokenType() == type;
  }

  public boolean compare(@NotNull TokenSet types) {
    return types.contains(myBuilder.getTokenType());
  }

  /**
   * lookAhead only peeks, so nothing is consumed. For tEOL tEOL tCOMMA, step ends at 2 and tCOMMA
   * is returned.
   */
  private IElementType tokenAfterEOLs() {
    int step = 0;
    while (myBuilder.lookAhead(step) == RubyTokenTypes.tEOL) {
      step++;
    }
    return myBuilder.lookAhead(step);
  }

  public boolean compareIgnoreEOL(IElementType type) {
    return tokenAfterEOLs() == type;
  }

  public boolean compareIgnoreEOL(@NotNull TokenSet types) {
    return types.contains(tokenAfterEOLs());
  }

  public boolean compareAndEat(IElementType type) {
    if (compare(type)) {
      advanceLexer();
      return true;
    }
    return false;
  }

  public boolean compareAndEat(@NotNull TokenSet types) {
    if (compare(types)) {
      advanceLexer();
      return true;
    }
    return false;
  }

  public boolean compareAndEatIgnoreEOL(IElementType type) {
    // Line ends are eaten only once the token after them matches, so a failed check leaves the
    // stream where it was.
    if (compareIgnoreEOL(type)) {
      passEOLs();
      advanceLexer();
      return true;
    }
    return false;
  }

  public void match(IElementType type) {
    if (!compareAndEat(type)) {
      error(ErrorMsg.expected(type));
    }
  }

  public void match(@NotNull TokenSet types) {
    if (!compareAndEat(types)) {
      error(ErrorMsg.expected(types, this));
    }
  }

  public void matchIgnoreEOL(IElementType type) {
    if (!compareAndEatIgnoreEOL(type)) {
      error(ErrorMsg.expected(type));
    }
  }

  public void matchIgnoreEOL(@NotNull TokenSet types) {
    // On failure the line ends stay unread, and the error is reported at the current token, before
    // them.
    if (compareIgnoreEOL(types)) {
      passEOLs();
      advanceLexer();
    }
    else {
      error(ErrorMsg.expected(types, this));
    }
  }

  @Nullable
  public IElementType parseSingleToken(IElementType type, @NotNull IElementType nodeType) {
    return compare(type) ? single(nodeType) : null;
  }

  @Nullable
  public IElementType parseSingleToken(@NotNull TokenSet types, @NotNull IElementType nodeType) {
    return compare(types) ? single(nodeType) : null;
  }

  private IElementType single(IElementType nodeType) {
    // The marker opened before the advance and closed after it holds exactly one token; returning
    // nodeType lets callers test the result against null.
    final RMarker marker = mark();
    advanceLexer();
    return marker.done(nodeType);
  }

  public void passEOLs() {
    while (compare(RubyTokenTypes.tEOL)) {
      advanceLexer();
    }
  }

  public void passWhiteSpacesAndComments() {
    // The PsiBuilder passes whitespace and comments by itself; a root marker closed after this
    // call takes the trailing ones in.
  }

  public boolean acceptDoBlockCall() {
    return myAcceptDoBlockCall;
  }

  public void setAcceptDoBlockCall(boolean accept) {
    myAcceptDoBlockCall = accept;
  }

  public void startScope(@NotNull TokenSet endTokens) {
    myScopes.push(endTokens);
  }

  public void finishScope() {
    // There is no check here; a call without a matching startScope makes ArrayDeque.pop throw
    // NoSuchElementException.
    myScopes.pop();
  }

  public boolean isAcceptableErrorToken(IElementType tokenType) {
    // The token type is null at end of input, and such a token is never taken into an error node.
    if (tokenType == null) {
      return false;
    }
    for (TokenSet endTokens : myScopes) {
      if (endTokens.contains(tokenType)) {
        return false;
      }
    }
    return true;
  }

  public boolean isInBlockVariables() {
    // Closing brackets raise depth and opening ones lower it, so nested brackets are passed over;
    // only depth-0 pipes are counted. For "foo { |a, b" at the token after b, the walk sees b, the
    // comma, a and one pipe, then reaches "{" with after being that pipe, so the answer is true.
    int pipes = 0;
    int depth = 0;
    IElementType after = myBuilder.getTokenType();
    for (int step = -1; ; step--) {
      final IElementType token = myBuilder.rawLookup(step);
      if (TokenBNF.tWHITESPACES.contains(token) || TokenBNF.tCOMMENTS.contains(token)) {
        continue;
      }
      // Whitespace and comments are skipped above, so the walk ends only at the start of the text,
      // a line end or a semicolon.
      if (token == null || token == RubyTokenTypes.tEOL || token == RubyTokenTypes.tSEMICOLON) {
        return false;
      }
      if (TokenBNF.tRBRACES.contains(token)) {
        depth++;
      }
      else if (token == RubyTokenTypes.tLBRACE || token == RubyTokenTypes.kDO) {
        if (depth == 0) {
          return after == RubyTokenTypes.tPIPE && pipes == 1;
        }
        depth--;
      }
      else if (TokenBNF.tLBRACES.contains(token)) {
        depth--;
      }
      else if (token == RubyTokenTypes.tPIPE && depth == 0) {
        pipes++;
      }
      // Holds the token just passed, which is the one following the next token back.
      after = token;
    }
  }

  @NotNull
  public LanguageLevel getCurrentLanguageLevel() {
    return myLanguageLevel;
  }

  public boolean isRuby18enabled() {
    // True only for exactly RUBY18, not for any later level.
    return myLanguageLevel == LanguageLevel.RUBY18;
  }

  public ASTNode getTreeBuilt() {
    return myBuilder.getTreeBuilt();
  }

  public CharSequence getOriginalText() {
    return myBuilder.getOriginalText();
  }

  public boolean isDEBUG() {
    return myDebug;
  }

  public void ARG() {
    myArgCount++;
  }

  public void printDebugStats() {
    // The counter is never reset, so it sums every ARG entry made through this builder.
    LOG.info("ARG rule entered " + myArgCount + " times");
  }
}
