/*
 * Quick fix that renames the element behind a problem. With no new name it opens the IDE's
 * interactive rename on that element; with a name it runs the rename refactoring at once. A name
 * node (RName) is replaced by its parent before either path.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.fixes;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringActionHandlerFactory;
import com.intellij.refactoring.RefactoringFactory;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;

public class RubyRenameFix extends RubyFix {
  private final String newName;

  public RubyRenameFix() {
    this(null);
  }

  public RubyRenameFix(@Nullable @NonNls String newName) {
    this.newName = newName;
  }

  @NotNull
  public String getName() {
    // The label shows the target name when one was given, e.g. "Rename to foo".
    return newName == null ? "Rename" : "Rename to " + newName;
  }

  @Override
  public void doFix(Project project, ProblemDescriptor descriptor) {
    final PsiElement element = descriptor.getPsiElement();
    final PsiElement elementToRename = element instanceof RName ? element.getParent() : element;
    if (newName == null) {
      final RefactoringActionHandler renameHandler =
        RefactoringActionHandlerFactory.getInstance().createRenameHandler();

      // The focused component's context may not be available; when this is null, the runnable
      // falls back to the default data context.
      final DataContext dataContext = DataManager.getInstance().getDataContextFromFocus().getResult();
      Runnable action = new Runnable() {
        @Override
        public void run() {
          renameHandler.invoke(project, new PsiElement[]{elementToRename}, dataContext != null ? dataContext : DataManager.getInstance().getDataContext());
        }
      };
      // In unit tests the handler runs at once. Otherwise it is queued on the event dispatch
      // thread and dropped if the project is disposed first.
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        action.run();
      }
      else {
        ApplicationManager.getApplication().invokeLater(action, project.getDisposed());
      }
    }
    else {
      RefactoringFactory.getInstance(project).createRename(elementToRename, newName).run();
    }
  }
}
