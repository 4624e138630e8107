package org.jetbrains.plugins.ruby.ruby.inspections.resolve;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * Fix for a class name that resolves to nothing: an empty class of that name is added at the end of the chosen
 * Ruby file, and the editor is taken to it.
 */
public class CreateRubyClassFix implements LocalQuickFix {
  private final String myName;
  private final VirtualFile myFile;

  public CreateRubyClassFix(@NotNull final String name, @NotNull final VirtualFile file) {
    myName = name;
    myFile = file;
  }

  @NotNull
  public String getName() {
    return RBundle.message("inspection.create.class.fix.name", myName, myFile.getName());
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("inspection.create.class.fix.family");
  }

  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    final PsiFile file = PsiManager.getInstance(project).findFile(myFile);
    final PsiFile[] files = file == null ? PsiFile.EMPTY_ARRAY : new PsiFile[]{file};
    new CreateRubyClassFix$2(project, getName(), files, project, myName, myFile).execute();
  }

  /**
   * Appends "class Name ... end" to the file's statements; null when the file is not a Ruby file.
   */
  @Nullable
  static RClass createClass(@NotNull final Project project, @NotNull final String name, @NotNull final VirtualFile virtualFile) {
    final PsiFile file = PsiManager.getInstance(project).findFile(virtualFile);
    if (!(file instanceof RFile)) {
      return null;
    }
    final RPsiElement newClass = RubyElementFactory.createElementFromText(file, "class " + name + "\nend");
    final PsiElement added = ((RFile) file).getCompoundStatement().add(newClass);
    return added instanceof RClass ? (RClass) added : null;
  }
}
