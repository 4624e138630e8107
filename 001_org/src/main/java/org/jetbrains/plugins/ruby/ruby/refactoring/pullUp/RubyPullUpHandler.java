/*
 * Pulls chosen members up into a superclass or a mixed-in module. createDialog first gathers the
 * containers the member can go to: superclasses with instance modules, and static modules. If
 * there are none it shows an error and opens no dialog. Otherwise, after the dialog is confirmed,
 * a single write command copies the members into the chosen target and then removes them from the
 * source.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.pullUp;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.refactoring.RefactoringBundle;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyClassMembersPsiHelper;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMemberInfo;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMemberInfoStorage;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMembersRefactoringHandlerBase;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubySuperClassesCollector;

/**
 * Pull Members Up: the members chosen in the dialog move from the class or module to the class it extends or
 * the module it includes or extends, chosen there too.
 */
public class RubyPullUpHandler extends RubyMembersRefactoringHandlerBase {
  @NotNull
  protected String getTitle() {
    return RefactoringBundle.message("pull.members.up.title");
  }

  protected DialogWrapper createDialog(@NotNull final Project project, @NotNull final RContainer container,
                                       @NotNull final RubyMemberInfoStorage storage) {
    // Keys of the collector's map are the candidate targets for instance members.
    final Collection<RContainer> instanceContainers =
      RubySuperClassesCollector.getSuperClassesAndInstanceModules(container, true).keySet();
    final Collection<RContainer> staticContainers = RubySuperClassesCollector.getStaticModules(container, true).keySet();
    // A null dialog tells the base class there is nothing to show.
    if (instanceContainers.isEmpty() && staticContainers.isEmpty()) {
      showError(project, RBundle.message("refactoring.pull.up.no.superclass", container.getName()));
      return null;
    }
    return new RubyPullUpDialog(project, container, instanceContainers, staticContainers, storage) {
      @Override
      protected void doOKAction() {
        // The parent's OK handling runs first, and the move happens only if it left the dialog in
        // the OK state.
        super.doOKAction();
        if (isOK()) {
          // The target and the selection are read from the dialog before the write command runs.
          final RContainer superClass = getSuperClass();
          final Collection<RubyMemberInfo> infos = getSelectedMemberInfos();
          runWriteCommand(project, new Runnable() {
            public void run() {
              // The members are copied before they are removed, because removing them first would
              // leave nothing to copy from.
              copyMembers(superClass, infos);
              RubyClassMembersPsiHelper.removeMembers(infos);
            }
          });
        }
      }
    };
  }
}
