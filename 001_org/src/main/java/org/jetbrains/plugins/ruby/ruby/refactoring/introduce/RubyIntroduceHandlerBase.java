package org.jetbrains.plugins.ruby.ruby.refactoring.introduce;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.util.CommonRefactoringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RefactoringPsiHelper;

/**
 * Puts the selected expression under a new name: the handler's declaration gets the expression, and the
 * selection is replaced by the name. Only the selected occurrence is replaced.
 */
public abstract class RubyIntroduceHandlerBase implements RefactoringActionHandler {

  /**
   * @return the refactoring's title; its last word (Variable, Constant, Field, Parameter) tells
   * RefactoringPsiHelper.checkCanExtract which checks apply
   */
  @NotNull
  protected abstract String getActionName();

  /**
   * @return the name offered at first for the expression
   */
  @NotNull
  protected abstract String getDefaultName();

  protected abstract boolean isValidName(@NotNull String name);

  /**
   * Declares the name with the expression's text and returns the declaration now in the tree.
   *
   * @param anchor the node holding the expression; the expression itself unless the selection cut a node
   */
  @Nullable
  protected abstract PsiElement declare(@NotNull Project project, @NotNull RPsiElement anchor, @NotNull String name,
                                        @NotNull String expressionText);

  /**
   * @return the text that stands for the name where the expression was
   */
  @NotNull
  protected String getReferenceText(@NotNull final String name) {
    return name;
  }

  public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file, final DataContext dataContext) {
    final String name = Messages.showInputDialog(project, RBundle.message("refactoring.introduce.name.prompt"), getActionName(), null,
                                                 getDefaultName(), null);
    if (name != null) {
      introduce(project, editor, file, name);
    }
  }

  public void invoke(@NotNull final Project project, @NotNull final PsiElement[] elements, final DataContext dataContext) {
    // Works on an editor's selection only.
  }

  /**
   * Introduces the name for the expression selected in the editor.
   *
   * @return whether the code was changed; where it was not, an error hint tells why
   */
  public boolean introduce(@NotNull final Project project, @NotNull final Editor editor, @NotNull final PsiFile file,
                           @NotNull final String name) {
    if (!isValidName(name)) {
      return showError(project, editor, RBundle.message("refactoring.introduce.name.error", name));
    }
    final Pair<PsiElement, PsiElement> selected = RefactoringPsiHelper.getSelectedElements(editor, file);
    if (selected.first == null || selected.second == null || !editor.getSelectionModel().hasSelection()) {
      return showError(project, editor, RBundle.message("refactoring.introduce.selection.error"));
    }
    final Object object = RefactoringPsiHelper.getSelectedExpression(project, file, selected.first, selected.second, true,
                                                                     getActionName().replace(" ", ""));
    if (!(object instanceof RPsiElement)) {
      return showError(project, editor, object instanceof String && StringUtil.isNotEmpty((String) object)
                                        ? (String) object : RBundle.message("refactoring.introduce.selection.error"));
    }
    final RPsiElement expression = (RPsiElement) object;
    // A selection cutting a node (b + c in a + b + c) is a reparsed copy; the node it cuts stands in the tree.
    final Pair breaks = expression.getUserData(RubyPsiUtil.SELECTION_BREAKS_AST_NODE);
    final RPsiElement anchor = breaks != null ? (RPsiElement) breaks.first : expression;
    final String expressionText = expression.getText();

    if (!CommonRefactoringUtil.checkReadOnlyStatus(project, file)) {
      return false;
    }
    final PsiElement[] result = new PsiElement[1];
    CommandProcessor.getInstance().executeCommand(project, new Runnable() {
      public void run() {
        final AccessToken token = WriteAction.start();
        try {
          // The reference goes in first: the declaration may be put before the statement holding the expression.
          // Where nothing can declare the name, the expression is put back.
          final PsiElement original = anchor.copy();
          final PsiElement reference = RefactoringPsiHelper.replaceExpression(project, expression,
                                                                              RubyElementFactory.createExpressionFromText(anchor, getReferenceText(name)));
          result[0] = declare(project, (RPsiElement) reference, name, expressionText);
          if (result[0] == null) {
            reference.replace(original);
          }
        }
        finally {
          token.finish();
        }
      }
    }, getActionName(), null);
    if (result[0] == null) {
      return showError(project, editor, RBundle.message("refactoring.introduce.selection.error"));
    }
    editor.getSelectionModel().removeSelection();
    return true;
  }

  private boolean showError(final Project project, final Editor editor, final String message) {
    CommonRefactoringUtil.showErrorHint(project, editor, message, getActionName(), null);
    return false;
  }

  /**
   * Puts "name = text" on its own line before the statement holding the element.
   */
  @Nullable
  protected static PsiElement addAssignmentBefore(@NotNull final PsiElement element, @NotNull final String assignmentText) {
    final RPsiElement statement = RubyPsiUtil.getInstance().getStatement(element);
    final RPsiElement assignment = statement == null ? null : RubyElementFactory.createElementFromText(statement, assignmentText);
    return assignment == null ? null : insertStatementBefore(statement, assignment);
  }

  /**
   * Puts the new statement on a line of its own before the statement, indented as it is.
   *
   * @return the statement now in the tree
   */
  @NotNull
  public static PsiElement insertStatementBefore(@NotNull final PsiElement statement, @NotNull final PsiElement newStatement) {
    final PsiElement parent = statement.getParent();
    final PsiElement previous = statement.getPrevSibling();
    final boolean indented = previous instanceof PsiWhiteSpace && !previous.getText().contains("\n");
    final PsiElement added = parent.addBefore(newStatement, indented ? previous : statement);
    parent.addAfter(RubyElementFactory.createNewLine(statement), added);
    if (indented) {
      parent.addBefore(previous.copy(), added);
    }
    return added;
  }
}
