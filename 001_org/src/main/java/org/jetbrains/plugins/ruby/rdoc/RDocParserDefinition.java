/*
 * Wires the RDoc language into the platform through an RDocLexer, a parser that puts every token
 * under a single RDOC_FILE node, and RDocFileImpl as the file. Whitespace and string-literal token
 * sets are declared for the platform's use.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rdoc.lexer.RDocLexer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;

public class RDocParserDefinition implements ParserDefinition {

  @Override
  @NotNull
  public Lexer createLexer(Project project) {
    return new RDocLexer(false);
  }

  @Override
  @NotNull
  public PsiParser createParser(final Project project) {
    return new PsiParser() {
      @Override
      @NotNull
      public ASTNode parse(IElementType root, PsiBuilder builder) {
        final PsiBuilder.Marker rootMarker = builder.mark();
        // Consumes every token up to the end of input; the root marker is closed after that so the
        // built tree covers the whole file.
        while (builder.getTokenType() != null) {
          builder.advanceLexer();
        }
        rootMarker.done(RDocElementTypes.RDOC_FILE);
        return builder.getTreeBuilt();
      }
    };
  }

  @Override
  public IFileElementType getFileNodeType() {
    return RDocElementTypes.RDOC_FILE;
  }

  @Override
  @NotNull
  public TokenSet getWhitespaceTokens() {
    // Spaces and line ends count as whitespace; no token counts as a comment.
    return TokenSet.create(RDocTokenTypes.WHITESPACE, RDocTokenTypes.EOL);
  }

  @Override
  @NotNull
  public TokenSet getCommentTokens() {
    return TokenSet.EMPTY;
  }

  @Override
  @NotNull
  public TokenSet getStringLiteralElements() {
    return TokenSet.create(RubyTokenTypes.tSTRING_CONTENT);
  }

  @Override
  @NotNull
  public PsiElement createElement(ASTNode node) {
    // The parser marks only the file node, which createFile handles, so no other element is ever
    // requested.
    throw new UnsupportedOperationException("createElement shouldn't be called");
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new RDocFileImpl(viewProvider);
  }

  @Override
  public SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
    // Any two tokens may sit side by side or be separated by whitespace.
    return SpaceRequirements.MAY;
  }
}
