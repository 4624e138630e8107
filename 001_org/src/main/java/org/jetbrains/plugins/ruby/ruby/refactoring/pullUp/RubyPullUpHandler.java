package org.jetbrains.plugins.ruby.ruby.refactoring.pullUp;

import com.intellij.openapi.project.Project;
import com.intellij.refactoring.RefactoringBundle;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMembersRefactoringHandlerBase;

/**
 * Pull Members Up: the chosen methods move from the class to the class it extends.
 */
public class RubyPullUpHandler extends RubyMembersRefactoringHandlerBase {
  @NotNull
  protected String getTitle() {
    return RefactoringBundle.message("pull.members.up.title");
  }

  protected String perform(@NotNull final Project project, @NotNull final RContainer container, @NotNull final List<RMethod> methods) {
    final RClass superClass = container instanceof RClass ? findSuperClass((RClass) container) : null;
    if (superClass == null) {
      return RBundle.message("refactoring.pull.up.no.superclass", container.getName());
    }
    addMethods(superClass, methods);
    deleteMethods(methods);
    return null;
  }
}
