package org.jetbrains.plugins.ruby.ruby.refactoring.pushDown;

import com.intellij.openapi.project.Project;
import com.intellij.refactoring.RefactoringBundle;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMembersRefactoringHandlerBase;

/**
 * Push Members Down: the chosen methods move from the class or module to each class or module derived from it
 * directly (subclasses, and those including or extending a module).
 */
public class RubyPushDownHandler extends RubyMembersRefactoringHandlerBase {
  @NotNull
  protected String getTitle() {
    return RefactoringBundle.message("push.members.down.title");
  }

  protected String perform(@NotNull final Project project, @NotNull final RContainer container, @NotNull final List<RMethod> methods) {
    final List<RContainer> derived = new ArrayList<RContainer>();
    RubyOverrideImplementUtil.addDerivedModulesOrClasses(container, derived);
    final List<RContainer> direct = new ArrayList<RContainer>();
    for (RContainer each : derived) {
      // those derived through another one get the methods from it
      if (!(each instanceof RClass) || !derived.contains(findSuperClass((RClass) each))) {
        direct.add(each);
      }
    }
    if (direct.isEmpty()) {
      return RBundle.message("refactoring.push.down.no.subclasses", container.getName());
    }
    for (RContainer target : direct) {
      addMethods(target, methods);
    }
    deleteMethods(methods);
    return null;
  }
}
