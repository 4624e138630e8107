package org.jetbrains.plugins.ruby.rdoc.yard;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;

/**
 * Helpers of YARD comments: which comments document a method, and their tokens.
 */
public class YARDUtil {
  private YARDUtil() {
  }

  /**
   * A comment documents a method when only blanks, line ends and other comments stand between it
   * and the method's definition.
   */
  public static boolean isYARDMethodComment(@Nullable PsiElement element) {
    if (!(element instanceof PsiComment)) {
      return false;
    }
    PsiElement next = element.getNextSibling();
    while (next instanceof PsiWhiteSpace || next instanceof PsiComment || isLineEnd(next)) {
      next = next.getNextSibling();
    }
    final ASTNode node = next != null ? next.getNode() : null;
    return node != null && (node.getElementType() == RubyElementTypes.METHOD || node.getElementType() == RubyElementTypes.SINGLETON_METHOD);
  }

  private static boolean isLineEnd(@Nullable PsiElement element) {
    return element != null && element.getNode() != null && element.getNode().getElementType() == RubyTokenTypes.tEOL;
  }

  /**
   * @return the YARD tokens of the text with their ranges in it
   */
  @NotNull
  public static List<Pair<IElementType, TextRange>> getLexerInfo(@NotNull String text) {
    final List<Pair<IElementType, TextRange>> result = new ArrayList<Pair<IElementType, TextRange>>();
    final YARDLexer lexer = new YARDLexer(true);
    for (lexer.start(text, 0, text.length(), 0); lexer.getTokenType() != null; lexer.advance()) {
      result.add(Pair.create(lexer.getTokenType(), new TextRange(lexer.getTokenStart(), lexer.getTokenEnd())));
    }
    return result;
  }

  /**
   * @return the index of the token that the offset is in or at the end of, the first such one; the
   *         number of tokens if the offset is after them all
   */
  public static int findToken(@NotNull List<Pair<IElementType, TextRange>> lexerInfo, int offset) {
    for (int i = 0; i < lexerInfo.size(); i++) {
      final TextRange range = lexerInfo.get(i).getSecond();
      if (range.getStartOffset() <= offset && offset <= range.getEndOffset()) {
        return i;
      }
    }
    return lexerInfo.size();
  }
}
