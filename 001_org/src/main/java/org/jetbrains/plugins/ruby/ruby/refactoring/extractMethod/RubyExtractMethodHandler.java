/*
 * Runs the Ruby extract method refactoring on an editor selection. extractMethod checks that the
 * file is writable and that the selection ends are ordered, then tries findStatementRange. If the
 * selection covers whole statements of one compound statement, those statements are extracted;
 * otherwise the selection is treated as an expression and extracted as one. Both paths build a
 * code fragment for the enclosing scope. Any helper that returns a String instead of a result has
 * that String shown as an error hint under the shared title and help id.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.extractMethod;

import com.intellij.codeInsight.codeFragment.CodeFragment;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.codeFragment.RubyExtractMethodUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RefactoringPsiHelper;

public class RubyExtractMethodHandler implements RefactoringActionHandler {

  /**
   * Title and help id shared by every error hint from this class; the help id is also passed to
   * getSelectedExpression.
   */
  static final String DIALOG_TITLE = RefactoringBundle.message("extract.method.title");
  static final String HELP_ID = "refactoring.extractMethod";

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    // Editor invocation forwards a null method name.
    extractMethod(project, editor, file, null);
  }

  /**
   * methodName may be null; it is passed unchanged to RubyExtractMethodHelper.
   */
  public static void extractMethod(@NotNull Project project, Editor editor, PsiFile file, @Nullable String methodName) {
    if (!CommonRefactoringUtil.checkReadOnlyStatus(project, file)) return;
    final Pair<PsiElement, PsiElement> elements = RefactoringPsiHelper.getSelectedElements(editor, file);
    
    final PsiElement firstElement = elements.first;
    final PsiElement lastElement = elements.second;
    // A missing end, or a first element that is not before the last, means no fragment can be
    // formed from the selection.
    if (firstElement == null || lastElement == null || !RubyPsiUtil.getInstance().isBefore(firstElement, lastElement)) {
      CommonRefactoringUtil.showErrorHint(project, editor, RBundle
          .message("refactoring.extract.method.error.cannot.perform.refactoring.using.selected.elements"), DIALOG_TITLE, HELP_ID);
      return;
    }
    
    // Whole-statement selections are tried first; a null range falls through to the expression
    // path below.
    final Pair<RPsiElement, RPsiElement> range = findStatementRange(firstElement, lastElement);
    if (range != null) {
      final ScopeHolder holder = ScopeUtil.findScopeHolder(range.first);
      assert holder != null;
      // The fragment spans the selected leaves rather than the statements, but findStatementRange
      // required them to be the statements' deepest first and last leaves, so both start and end
      // at the same text.
      final Object object = RubyExtractMethodUtil.createCodeFragment(holder, firstElement, lastElement);
      if (object instanceof String) {
        showError(project, editor, object);
        return;
      }
      RubyExtractMethodHelper.handleExtractFromStatements(project, editor, methodName, (CodeFragment) object, range.first, range.second);
      return;
    }
    
    final Object object = RefactoringPsiHelper.getSelectedExpression(project, file, firstElement, lastElement, false, HELP_ID);
    // getSelectedExpression reports in three ways: null or an empty String gets the generic
    // message, a non-empty String is a specific message shown as is, and anything else is the
    // expression element.
    if (object == null || object instanceof String && StringUtil.isEmpty((String) object)) {
      CommonRefactoringUtil.showErrorHint(project, editor, RBundle
          .message("refactoring.extract.method.error.cannot.perform.refactoring.using.selected.elements"), DIALOG_TITLE, HELP_ID);
      return;
    } else if (object instanceof String) {
      showError(project, editor, object);
      return;
    } else {
      final ScopeHolder holder = ScopeUtil.findScopeHolder(firstElement);
      assert holder != null;
      final Object fragment = RubyExtractMethodUtil.createCodeFragment(holder, firstElement, lastElement);
      if (fragment instanceof String) {
        showError(project, editor, fragment);
        return;
      }
      // The cast relies on the non-String, non-null result being an RPsiElement.
      RubyExtractMethodHelper.handleExtractFromExpression(project, editor, methodName, (CodeFragment) fragment, (RPsiElement) object);
    }
  }

  @Nullable
  private static Pair<RPsiElement, RPsiElement> findStatementRange(final PsiElement firstElement,
                                                                   final PsiElement lastElement) {
    // The covering RPsiElement of the common parent must be a compound statement or its direct
    // child; a selection inside a deeper expression yields null here and goes to the expression
    // path.
    final PsiElement commonParent = PsiTreeUtil.findCommonParent(firstElement, lastElement);
    final RPsiElement parent = commonParent != null ? RubyPsiUtil.getInstance().getCoveringRPsiElement(commonParent) : null;
    if (parent == null) return null;
    
    final RCompoundStatement compoundStmt;
    if (parent instanceof RCompoundStatement) {
      compoundStmt = (RCompoundStatement) parent;
    } else if (parent.getParent() instanceof RCompoundStatement) {
      compoundStmt = (RCompoundStatement) parent.getParent();
    } else {
      compoundStmt = null;
    }
    if (compoundStmt == null) return null;
    
    // check if there are range of statements, not just parts of them
    final RPsiElement firstStatement = RubyPsiUtil.getInstance().getStatement(compoundStmt, firstElement);
    final RPsiElement lastStatement = RubyPsiUtil.getInstance().getStatement(compoundStmt, lastElement);
    // If either end maps to no statement of the block, there is no statement range.
    if (firstStatement == null || lastStatement == null) return null; 
    
    // check that all statements are fully selected
    if (firstElement != PsiTreeUtil.getDeepestFirst(firstStatement)) return null;
    if (lastElement != PsiTreeUtil.getDeepestLast(lastStatement)) return null;
    
    return Pair.create(firstStatement, lastStatement);
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiElement[] elements, DataContext dataContext) {}

  /**
   * Callers pass only String results here, which the cast relies on.
   */
  private static void showError(Project project, Editor editor, Object object) {
    CommonRefactoringUtil.showErrorHint(project, editor, (String) object, DIALOG_TITLE, HELP_ID);
  }

}
