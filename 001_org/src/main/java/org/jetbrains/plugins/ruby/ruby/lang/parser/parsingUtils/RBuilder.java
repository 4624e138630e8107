package org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * What the Ruby grammar rules read tokens from and set markers on. Whitespace and comments are
 * passed by themselves; line ends (tEOL) end statements and are seen like other tokens, so rules
 * pass them where the grammar allows a line break.
 */
public interface RBuilder {
  @NotNull
  RMarker mark();

  /**
   * @param passEOLs whether line ends are passed before the place is marked
   */
  @NotNull
  RMarker mark(boolean passEOLs);

  void error(@NotNull String message);

  IElementType getTokenType();

  String getTokenText();

  int getTokenLength();

  int getTokenStart();

  /**
   * @return where the whitespace last passed before the current token ends, or -1
   */
  int getLastWhitespaceEnd();

  void advanceLexer();

  boolean eof();

  boolean compare(IElementType type);

  boolean compare(@NotNull TokenSet types);

  boolean compareIgnoreEOL(IElementType type);

  boolean compareIgnoreEOL(@NotNull TokenSet types);

  boolean compareAndEat(IElementType type);

  boolean compareAndEat(@NotNull TokenSet types);

  boolean compareAndEatIgnoreEOL(IElementType type);

  /**
   * Eats the token, or reports it expected.
   */
  void match(IElementType type);

  void match(@NotNull TokenSet types);

  void matchIgnoreEOL(IElementType type);

  void matchIgnoreEOL(@NotNull TokenSet types);

  /**
   * Makes the current token, if it is one of the types, a node of its own.
   *
   * @return the node type, or null when the token is not one of the types
   */
  @Nullable
  IElementType parseSingleToken(IElementType type, @NotNull IElementType nodeType);

  @Nullable
  IElementType parseSingleToken(@NotNull TokenSet types, @NotNull IElementType nodeType);

  void passEOLs();

  void passWhiteSpacesAndComments();

  /**
   * Whether a "do" here belongs to a command call (foo a do ... end) and not to an enclosing
   * construct such as "while cond do".
   */
  boolean acceptDoBlockCall();

  void setAcceptDoBlockCall(boolean accept);

  /**
   * Opens a construct that the given tokens end, so error recovery stops at them.
   */
  void startScope(@NotNull TokenSet endTokens);

  void finishScope();

  /**
   * Whether an unparsable token may be taken into an error node: not when it ends an open scope.
   */
  boolean isAcceptableErrorToken(IElementType tokenType);

  /**
   * Whether the current token stands inside the |...| parameters of a block on this line, so that
   * a "|" here closes them.
   */
  boolean isInBlockVariables();

  @NotNull
  LanguageLevel getCurrentLanguageLevel();

  boolean isRuby18enabled();

  ASTNode getTreeBuilt();

  CharSequence getOriginalText();

  boolean isDEBUG();

  /**
   * Counts an entry into the ARG rule, for the debug statistics.
   */
  void ARG();

  void printDebugStats();
}
