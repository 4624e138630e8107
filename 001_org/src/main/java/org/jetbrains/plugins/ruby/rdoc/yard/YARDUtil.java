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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDMethodDirective;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;

/**
 * Helpers of YARD comments: which comments document a method, and their tokens.
 */
public class YARDUtil {
  private static final Pattern METHOD_DIRECTIVE = Pattern.compile("#\\s*@!method\\s+(.*)");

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

  /**
   * @return the method, class or module the comment stands before, with only blanks, line ends and
   * other comments between; null for any other comment
   */
  @Nullable
  public static RPsiElement getContainerByYARDComment(@Nullable PsiElement element) {
    if (!(element instanceof PsiComment)) {
      return null;
    }
    PsiElement next = element.getNextSibling();
    while (next instanceof PsiWhiteSpace || next instanceof PsiComment || isLineEnd(next)) {
      next = next.getNextSibling();
    }
    return next instanceof RContainer ? (RPsiElement)next : null;
  }

  /**
   * @return the "@!method" directive the comment is part of: the directive's own comment line or
   * a line of the same comment block after it; null when there is none
   */
  @Nullable
  public static YARDMethodDirective getDocContainerByYARDComment(@Nullable PsiElement element) {
    if (!(element instanceof PsiComment)) {
      return null;
    }
    for (PsiElement previous = element; previous instanceof PsiComment; previous = getPreviousComment(previous)) {
      final Matcher matcher = METHOD_DIRECTIVE.matcher(previous.getText().trim());
      if (matcher.matches()) {
        final List<PsiComment> tagComments = new ArrayList<PsiComment>();
        for (PsiElement next = getNextComment(previous); next instanceof PsiComment; next = getNextComment(next)) {
          tagComments.add((PsiComment)next);
        }
        return new YARDMethodDirective(matcher.group(1), YARDParser.parse(tagComments), null);
      }
    }
    return null;
  }

  /**
   * The comment on the line before, in the same block: only blanks and one line end between.
   */
  @Nullable
  private static PsiElement getPreviousComment(@NotNull PsiElement comment) {
    PsiElement previous = comment.getPrevSibling();
    int lineEnds = 0;
    while (previous instanceof PsiWhiteSpace || isLineEnd(previous)) {
      lineEnds += countLineEnds(previous);
      previous = previous.getPrevSibling();
    }
    return lineEnds <= 1 && previous instanceof PsiComment ? previous : null;
  }

  @Nullable
  private static PsiElement getNextComment(@NotNull PsiElement comment) {
    PsiElement next = comment.getNextSibling();
    int lineEnds = 0;
    while (next instanceof PsiWhiteSpace || isLineEnd(next)) {
      lineEnds += countLineEnds(next);
      next = next.getNextSibling();
    }
    return lineEnds <= 1 && next instanceof PsiComment ? next : null;
  }

  private static int countLineEnds(@NotNull PsiElement element) {
    int count = 0;
    for (char c : element.getText().toCharArray()) {
      if (c == '\n') count++;
    }
    return count;
  }
}
