/*
 * Ties the ERb language to the IDE parsing framework: it hands out the ERb lexer, parser, file
 * node type and file implementation, and tells the framework which tokens are whitespace or
 * comments. It also sets the spacing rule that forces line breaks around separator tokens. It
 * recognises no string literal token types.
 */
package org.jetbrains.plugins.ruby.erb.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.ERbElementTypes;
import org.jetbrains.plugins.ruby.erb.lexer._ERbLexer;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;
import org.jetbrains.plugins.ruby.erb.psi.impl.ERbFileImpl;

public class ERbParserDefinition implements ParserDefinition {

  @NotNull
  public Lexer createLexer(final Project project) {
    return new _ERbLexer();
  }

  public IFileElementType getFileNodeType() {
    return ERbElementTypes.ERB_FILE;
  }

  @NotNull
  public TokenSet getWhitespaceTokens() {
    return ERbTokenTypes.RHTML_WHITE_SPACE_TOKENS;
  }

  /**
   * Cached comment set, filled lazily by getCommentTokens and then reused.
   */
  private TokenSet commentTokens;

  @NotNull
  public TokenSet getCommentTokens() {
    // The set is built on the first call only, so later calls return the same instance; it mixes
    // the composite comment element with the start, body and end comment tokens.
    if (commentTokens == null) {
      commentTokens = TokenSet.create(
          ERbElementTypes.RHTML_COMMENT_ELEMENT,
          ERbTokenTypes.ERB_COMMENT_START,
          ERbTokenTypes.ERB_COMMENT_CHARACTERS,
          ERbTokenTypes.ERB_COMMENT_END);
    }
    return commentTokens;
  }

  @NotNull
  public TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @NotNull
  public PsiParser createParser(final Project project) {
    return new ERbParser();
  }

  @NotNull
  public PsiElement createElement(final ASTNode node) {
    // No element is ever produced here; each call throws UnsupportedOperationException.
    throw new UnsupportedOperationException("ERbParserDefinition#createElement called!");
  }

  public PsiFile createFile(final FileViewProvider viewProvider) {
    return new ERbFileImpl(viewProvider);
  }

  public SpaceRequirements spaceExistanceTypeBetweenTokens(final ASTNode left, final ASTNode right) {
    // A line break is required when either neighbour is an RHTML separator; for example, separator
    // then any token gives MUST_LINE_BREAK, while two non-separators give MAY.
    return ERbTokenTypes.RHTML_SEPARATORS.contains(left.getElementType()) || ERbTokenTypes.RHTML_SEPARATORS.contains(right.getElementType())
      ? SpaceRequirements.MUST_LINE_BREAK : SpaceRequirements.MAY;
  }
}
