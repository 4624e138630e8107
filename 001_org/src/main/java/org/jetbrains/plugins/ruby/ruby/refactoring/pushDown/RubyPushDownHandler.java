package org.jetbrains.plugins.ruby.ruby.refactoring.pushDown;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.refactoring.RefactoringBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMemberInfoStorage;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMembersRefactoringHandlerBase;

/**
 * Push Members Down: the members chosen in the dialog move from the class or module to each class or module
 * derived from it directly (subclasses, and those including or extending a module).
 */
public class RubyPushDownHandler extends RubyMembersRefactoringHandlerBase {
  @NotNull
  protected String getTitle() {
    return RefactoringBundle.message("push.members.down.title");
  }

  protected DialogWrapper createDialog(@NotNull final Project project, @NotNull final RContainer container,
                                       @NotNull final RubyMemberInfoStorage storage) {
    final RubyPushDownProcessor processor = new RubyPushDownProcessor(project, container);
    if (processor.findUsages().length == 0) {
      showError(project, RBundle.message("refactoring.push.down.no.subclasses", container.getName()));
      return null;
    }
    return new RubyPushDownDialog(project, container, storage, processor);
  }
}
