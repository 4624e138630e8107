/*
 * Turns an editor selection into the Ruby PSI elements to wrap, and supplies the surrounders that
 * can wrap them. findSurroundCandidates finds the tokens at the two ends of the selection and
 * moves each end inward past whitespace and EOL tokens. getElementsToSurround then takes the
 * common context of those two tokens. If that context is a compound statement, it returns the run
 * of its direct children that covers the selection. If it is an expression, it returns that one
 * expression. In any other case it returns nothing.
 */
package org.jetbrains.plugins.ruby.ruby.lang.surround;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.surroundWith.SurroundDescriptor;
import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders.RSpecSurrounder;
import org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders.RubyBEGINSurrounder;
import org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders.RubyBeginEndSurrounder;
import org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders.RubyBraceSurrounder;
import org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders.RubyENDSurrounder;
import org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders.RubyIfSurrounder;
import org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders.RubyUnlessSurrounder;
import org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders.RubyWhileSurrounder;

public class RubySurroundDescriptor implements SurroundDescriptor {
  @NotNull
  public PsiElement[] getElementsToSurround(@NotNull PsiFile file, int start, int end) {
    // No candidates means the selection could not be mapped to Ruby tokens, so no surrounder is
    // offered.
    final Pair<PsiElement, PsiElement> candidates = findSurroundCandidates(file, start, end, RubyLanguage.INSTANCE);
    if (candidates == null) return PsiElement.EMPTY_ARRAY;

    PsiElement elem1 = candidates.first;
    PsiElement elem2 = candidates.second;
    // A single token has no distinct common context with itself, so its parent is used instead,
    // for example the expression that holds a selected identifier.
    final PsiElement ctx = elem1 == elem2 ? elem1.getParent() : PsiTreeUtil.findCommonContext(elem1, elem2);
    if (ctx instanceof RCompoundStatement) {
      // exclude extra elements
      List<PsiElement> result = new ArrayList<PsiElement>();
      // Each end climbs until it is a direct child of ctx, so a selection that starts or ends
      // inside a statement grows to cover the whole statement.
      while (elem1.getParent() != ctx) {
        elem1 = elem1.getParent();
      }
      while (elem2.getParent() != ctx) {
        elem2 = elem2.getParent();
      }
      // Collects siblings from the first end to the last, including any whitespace or EOL tokens
      // between them. If elem2 is never reached, as when trimming an all-whitespace selection
      // pushes elem2 before elem1, the walk runs off the end and nothing is returned.
      while (true) {
        if (elem1 == null) return PsiElement.EMPTY_ARRAY;
        result.add(elem1);
        if (elem1 == elem2) break;
        elem1 = elem1.getNextSibling();
      }
      return PsiUtilCore.toPsiElementArray(result);
    } else if (ctx instanceof RExpression) {
      // Here the selection lies within one expression, so that whole expression becomes the single
      // element to wrap.
      return new PsiElement[]{ctx};
    }

    return PsiElement.EMPTY_ARRAY;
  }

  @Nullable
  public static Pair<PsiElement, PsiElement> findSurroundCandidates(PsiFile file,
                                                             int start,
                                                             int end,
                                                             Language language) {
    // end is exclusive, so the last selected character is at end - 1.
    PsiElement elem1 = file.getViewProvider().findElementAt(start, language);
    PsiElement elem2 = file.getViewProvider().findElementAt(end - 1, language);
    if (elem1 == null || elem2 == null) return null;

    // Moves forward token by token past leading blanks, and stops at end of file.
    while (isWhitespaceOrEol(elem1)) {
      PsiElement next = file.findElementAt(elem1.getTextRange().getEndOffset());
      if (next == null) break;
      elem1 = next;
    }
    // Moves backward past trailing blanks, and stops at offset 0 or where no element is found.
    while (isWhitespaceOrEol(elem2)) {
      int prevOffset = elem2.getTextRange().getStartOffset();
      if (prevOffset <= 0) break;
      PsiElement prev = file.findElementAt(prevOffset - 1);
      if (prev == null) break;
      elem2 = prev;
    }
    return Pair.create(elem1, elem2);
  }

  /**
   * Elements without an AST node count as content, not blanks.
   */
  private static boolean isWhitespaceOrEol(PsiElement elem) {
    if (elem instanceof PsiWhiteSpace) return true;
    ASTNode node = elem.getNode();
    return node != null && node.getElementType() == RubyTokenTypes.tEOL;
  }

  @NotNull
  public Surrounder[] getSurrounders() {
    // Each call builds fresh instances, listed in this order.
    return new Surrounder[] {new RubyBraceSurrounder(), 
            new RubyBEGINSurrounder(),
            new RubyENDSurrounder(),
            new RubyIfSurrounder(),
            new RubyWhileSurrounder(),
            new RubyUnlessSurrounder(),
            new RubyBeginEndSurrounder(), 
            new RSpecSurrounder()};
  }

  /**
   * Not exclusive, so other surround descriptors for the language can still contribute.
   */
  public boolean isExclusive() {
    return false;
  }
}
