package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.util.CommonRefactoringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * A refactoring that moves members of a class or module, chosen in its dialog: those the editor's selection
 * touches, or the one at the caret, come checked.
 */
public abstract class RubyMembersRefactoringHandlerBase implements RefactoringActionHandler {

  @NotNull
  protected abstract String getTitle();

  /**
   * The refactoring's dialog on the class or module, whose member table has the storage's members; its OK
   * carries out what it chose.
   *
   * @return null where the refactoring can't be done, after an error hint told why
   */
  @Nullable
  protected abstract DialogWrapper createDialog(@NotNull Project project, @NotNull RContainer container,
                                                @NotNull RubyMemberInfoStorage storage);

  public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file, final DataContext dataContext) {
    if (editor != null && file != null) {
      run(project, editor, file);
    }
  }

  public void invoke(@NotNull final Project project, @NotNull final PsiElement[] elements, final DataContext dataContext) {
    // Works in an editor only.
  }

  /**
   * Shows the dialog.
   *
   * @return whether it was closed with OK, the chosen members moved
   */
  public boolean run(@NotNull final Project project, @NotNull final Editor editor, @NotNull final PsiFile file) {
    final DialogWrapper dialog = createDialog(project, editor, file);
    if (dialog == null) {
      return false;
    }
    dialog.show();
    return dialog.isOK();
  }

  /**
   * The dialog on the class or module of the methods the selection touches, or of the method at the caret;
   * those methods are checked in it.
   *
   * @return null where there are none, after an error hint told why
   */
  @Nullable
  public DialogWrapper createDialog(@NotNull final Project project, @NotNull final Editor editor, @NotNull final PsiFile file) {
    final List<RMethod> methods = getSelectedMethods(editor, file);
    final RContainer container = methods.isEmpty() ? null : methods.get(0).getParentContainer();
    if (!(container instanceof RClass || container instanceof RModule)) {
      showError(project, RBundle.message("refactoring.members.no.method"));
      return null;
    }
    if (!CommonRefactoringUtil.checkReadOnlyStatus(project, file)) {
      return null;
    }
    final RubyMemberInfoStorage storage = new RubyMemberInfoStorage(container);
    for (RubyMemberInfo info : storage.getClassMemberInfos(container)) {
      info.setChecked(methods.contains(info.getMember()));
    }
    return createDialog(project, container, storage);
  }

  protected void showError(@NotNull final Project project, @NotNull final String message) {
    CommonRefactoringUtil.showErrorHint(project, null, message, getTitle(), null);
  }

  /**
   * Runs the change as one command in a write action.
   */
  protected void runWriteCommand(@NotNull final Project project, @NotNull final Runnable change) {
    CommandProcessor.getInstance().executeCommand(project, new Runnable() {
      public void run() {
        final AccessToken token = WriteAction.start();
        try {
          change.run();
        }
        finally {
          token.finish();
        }
      }
    }, getTitle(), null);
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
   * Adds copies of the members to the class or module, each under the visibility it had.
   */
  public static void copyMembers(@NotNull final RContainer target, @NotNull final Collection<RubyMemberInfo> infos) {
    final List<RubyMemberInfo> publicMembers = new ArrayList<RubyMemberInfo>();
    final List<RubyMemberInfo> protectedMembers = new ArrayList<RubyMemberInfo>();
    final List<RubyMemberInfo> privateMembers = new ArrayList<RubyMemberInfo>();
    RubyClassMembersPsiHelper.splitByAccess(infos, publicMembers, protectedMembers, privateMembers);
    RubyClassMembersPsiHelper.insertMethods(target, publicMembers, "public", false);
    RubyClassMembersPsiHelper.insertMethods(target, protectedMembers, "protected", false);
    RubyClassMembersPsiHelper.insertMethods(target, privateMembers, "private", false);
  }
}
