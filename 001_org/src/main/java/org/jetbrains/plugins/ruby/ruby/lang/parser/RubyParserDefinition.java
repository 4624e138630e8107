/*
 * Plugs Ruby into the IntelliJ language framework. It supplies the lexer and parser at the default
 * language level, the stub-capable file node type, and the whitespace, comment and string token
 * sets. It also provides the factory that turns AST nodes into PSI elements according to their
 * element type. For each pair of adjacent nodes, it decides whether a space may, must not, or must
 * as a line break separate them.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.IStubFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RFileImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyParserDefinition implements ParserDefinition, RubyElementTypes {

  public static final IStubFileElementType FILE = new RubyFileElementType();

  @Override
  @NotNull
  public Lexer createLexer(Project project) {
    // The default language level; RubyFileElementType parses a file at the file's own level.
    @NotNull final RubyLexer rubyLexer = new RubyLexer(LanguageLevel.DEFAULT);
    return rubyLexer;
  }

  @Override
  public PsiParser createParser(Project project) {
    return new RubyParser(LanguageLevel.DEFAULT);
  }

  @Override
  @NotNull
  public IFileElementType getFileNodeType() {
    return FILE;
  }

  @Override
  @NotNull
  public TokenSet getWhitespaceTokens() {
    return TokenBNF.tWHITESPACES;
  }

  @Override
  @NotNull
  public TokenSet getCommentTokens() {
    return TokenBNF.tCOMMENTS;
  }

  @Override
  @NotNull
  public TokenSet getStringLiteralElements() {
    return TokenBNF.tSTRING_LIKE_CONTENTS;
  }

  @Override
  @NotNull
  public PsiElement createElement(@NotNull ASTNode node) {

    // Element types are tested in order and the first match wins. Stub and plain Ruby types build
    // their own PSI, reparsable chameleon types get the platform's null PSI element, and anything
    // else falls back to a generic Ruby PSI element.
    final IElementType typus = node.getElementType();

    if (typus instanceof RubyStubElementType) {
      return ((RubyStubElementType)typus).createElement(node);
    }
    else if (typus instanceof RubyElementType) {
      return ((RubyElementType)typus).createElement(node);
    }
    else if (typus instanceof RubyReparsableType) {
      return PsiUtilCore.NULL_PSI_ELEMENT;
    }

    return new RPsiElementBaseImpl(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new RFileImpl(viewProvider);
  }

  @Override
  public SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
    // Rules are checked from top to bottom and the first match decides, so a line comment followed
    // by tEOL gives MUST_NOT rather than a line break.
    if (right.getElementType() == RubyTokenTypes.tEOL) {
      return SpaceRequirements.MUST_NOT;
    }

    // The pieces of a double-quoted string stay adjacent, because any space between them would sit
    // inside the literal.
    if (left.getElementType() == RubyTokenTypes.tDOUBLE_QUOTED_STRING_BEG ||
        left.getElementType() == RubyTokenTypes.tSTRING_CONTENT ||
        right.getElementType() == RubyTokenTypes.tSTRING_CONTENT ||
        right.getElementType() == RubyTokenTypes.tSTRING_END) {
      return SpaceRequirements.MUST_NOT;
    }

    if (left.getElementType() == RubyTokenTypes.tSTRING_DBEG ||
        right.getElementType() == RubyTokenTypes.tSTRING_DEND) {
      return SpaceRequirements.MUST_NOT;
    }

    // Anything placed after a line comment on the same line would become part of the comment.
    if (left.getElementType() == RubyTokenTypes.TLINE_COMMENT) {
      return SpaceRequirements.MUST_LINE_BREAK;
    }

    // If the left node lies in a statement that does not contain the right node, the two belong to
    // different statements and need a line break. The ancestor check is non-strict, so a right
    // node that is the statement itself counts as inside it.
    final PsiElement element = left.getPsi();
    final RPsiElement statement = RubyPsiUtil.getInstance().getStatement(element);
    if (statement != null) {
      if (!PsiTreeUtil.isAncestor(statement, right.getPsi(), false)) {
        return SpaceRequirements.MUST_LINE_BREAK;
      }
    }

    if (left.getElementType() == RubyTokenTypes.tCOLON2 || right.getElementType() == RubyTokenTypes.tCOLON2) {
      return SpaceRequirements.MUST_NOT;
    }
    return SpaceRequirements.MAY;
  }
}
