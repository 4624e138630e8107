package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.util.CommonRefactoringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.RubyIntroduceHandlerBase;

/**
 * A refactoring that moves methods of a class or module: those the editor's selection touches, or the one at
 * the caret.
 */
public abstract class RubyMembersRefactoringHandlerBase implements RefactoringActionHandler {

  @NotNull
  protected abstract String getTitle();

  /**
   * Moves the methods out of their class or module.
   *
   * @return null when done, else what stood in the way
   */
  @Nullable
  protected abstract String perform(@NotNull Project project, @NotNull RContainer container, @NotNull List<RMethod> methods);

  public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file, final DataContext dataContext) {
    if (editor != null && file != null) {
      run(project, editor, file);
    }
  }

  public void invoke(@NotNull final Project project, @NotNull final PsiElement[] elements, final DataContext dataContext) {
    // Works in an editor only.
  }

  /**
   * @return whether the code was changed; where it was not, an error hint tells why
   */
  public boolean run(@NotNull final Project project, @NotNull final Editor editor, @NotNull final PsiFile file) {
    final List<RMethod> methods = getSelectedMethods(editor, file);
    final RContainer container = methods.isEmpty() ? null : methods.get(0).getParentContainer();
    if (!(container instanceof RClass || container instanceof RModule)) {
      CommonRefactoringUtil.showErrorHint(project, editor, RBundle.message("refactoring.members.no.method"), getTitle(), null);
      return false;
    }
    CommonRefactoringUtil.checkReadOnlyStatus(project, file);
    final String[] error = new String[1];
    CommandProcessor.getInstance().executeCommand(project, new Runnable() {
      public void run() {
        final AccessToken token = WriteAction.start();
        try {
          error[0] = perform(project, container, methods);
        }
        finally {
          token.finish();
        }
      }
    }, getTitle(), null);
    if (error[0] != null) {
      CommonRefactoringUtil.showErrorHint(project, editor, error[0], getTitle(), null);
      return false;
    }
    return true;
  }

  /**
   * The methods of one class or module that the selection touches, or the method at the caret.
   */
  @NotNull
  private static List<RMethod> getSelectedMethods(@NotNull final Editor editor, @NotNull final PsiFile file) {
    final List<RMethod> result = new ArrayList<RMethod>();
    final int start = editor.getSelectionModel().hasSelection() ? editor.getSelectionModel().getSelectionStart()
                                                                : editor.getCaretModel().getOffset();
    final int end = editor.getSelectionModel().hasSelection() ? editor.getSelectionModel().getSelectionEnd() : start;
    final RMethod first = PsiTreeUtil.getParentOfType(file.findElementAt(start), RMethod.class);
    RContainer container = first != null ? first.getParentContainer() : null;
    if (container == null) {
      final RMethod last = PsiTreeUtil.getParentOfType(file.findElementAt(Math.max(start, end - 1)), RMethod.class);
      container = last != null ? last.getParentContainer() : null;
    }
    if (container == null) {
      return result;
    }
    for (RPsiElement statement : container.getCompoundStatement().getStatements()) {
      if (statement instanceof RMethod && statement.getTextRange().getStartOffset() <= Math.max(start, end - 1)
          && statement.getTextRange().getEndOffset() > start) {
        result.add((RMethod) statement);
      }
    }
    return result;
  }

  /**
   * Adds copies of the methods at the end of the container's body, each on a line of its own.
   */
  protected static void addMethods(@NotNull final RContainer target, @NotNull final List<RMethod> methods) {
    final PsiElement body = target.getCompoundStatement();
    for (RMethod method : methods) {
      if (!body.getText().endsWith("\n")) {
        body.add(RubyElementFactory.createNewLine(target));
      }
      body.add(method);
    }
    if (!body.getText().endsWith("\n")) {
      body.add(RubyElementFactory.createNewLine(target));
    }
  }

  protected static void deleteMethods(@NotNull final List<RMethod> methods) {
    for (RMethod method : methods) {
      method.delete();
    }
  }

  /**
   * The class this class extends, where it is declared in the project.
   */
  @Nullable
  protected static RClass findSuperClass(@NotNull final RClass rClass) {
    final org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol symbol = rClass.resolveSuperClassSymbol(rClass);
    final PsiElement element = symbol != null ? symbol.getPsiElement() : null;
    if (element instanceof RClass) {
      return (RClass) element;
    }
    // not resolved through the project's symbols: a class of that name in the same file
    final PsiElement superClass = rClass.getPsiSuperClass();
    if (superClass == null || superClass.getTextLength() == 0) {
      return null;
    }
    for (RClass candidate : PsiTreeUtil.findChildrenOfType(rClass.getContainingFile(), RClass.class)) {
      if (candidate != rClass && superClass.getText().equals(candidate.getQualifiedName())) {
        return candidate;
      }
    }
    return null;
  }

  /**
   * Puts the declaration on its own line before the class or module.
   */
  @Nullable
  protected static PsiElement addBefore(@NotNull final RContainer container, @NotNull final String declarationText) {
    final RPsiElement declaration = RubyElementFactory.createElementFromText(container, declarationText);
    if (declaration == null) {
      return null;
    }
    return RubyIntroduceHandlerBase.insertStatementBefore(container, declaration);
  }
}
