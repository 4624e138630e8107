package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * Extract Superclass or Module: asks for the new class's or module's name, then moves the chosen methods to it.
 */
public abstract class RubyExtractSuperBaseHandler extends RubyMembersRefactoringHandlerBase {
  private final String myKind;
  protected String myName;

  /**
   * @param kind what is extracted ("Superclass" or "Module"), as the messages name it
   */
  protected RubyExtractSuperBaseHandler(@NotNull final String kind) {
    myKind = kind;
  }

  public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file, final DataContext dataContext) {
    final String name = Messages.showInputDialog(project, RBundle.message("refactoring.extract.superbase.name.prompt", myKind),
                                                 getTitle(), null, "", null);
    if (name != null && editor != null && file != null) {
      extract(project, editor, file, name);
    }
  }

  public boolean extract(@NotNull final Project project, @NotNull final Editor editor, @NotNull final PsiFile file,
                         @NotNull final String name) {
    myName = name;
    return run(project, editor, file);
  }
}
