package org.jetbrains.plugins.ruby.ruby.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.Messages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * An action that runs a Ruby script of the module it is invoked in. It is enabled where there is a
 * Ruby module, and runs only when the module has a Ruby SDK; subclasses add their own checks to
 * checkPrerequisites and do the run in doActionPerformed.
 */
public abstract class RubyScriptAction extends AnAction {
  @Override
  public void update(final AnActionEvent event) {
    event.getPresentation().setEnabled(RModuleUtil.getInstance().getModule(event.getDataContext()) != null);
  }

  @Override
  public final void actionPerformed(final AnActionEvent event) {
    if (checkPrerequisites(event)) {
      doActionPerformed(event);
    }
  }

  /**
   * True when the script can run: there is a module and it has a Ruby SDK. Otherwise the user is
   * told why not and false is returned.
   */
  protected boolean checkPrerequisites(final AnActionEvent event) {
    final Module module = RModuleUtil.getInstance().getModule(event.getDataContext());
    if (module == null) {
      Messages.showErrorDialog(RBundle.message("ruby.script.action.no.module"), getErrorTitle());
      return false;
    }
    if (RModuleUtil.getInstance().findRubySdkForModule(module) == null) {
      Messages.showErrorDialog(module.getProject(), RBundle.message("sdk.no.specified"), getErrorTitle());
      return false;
    }
    return true;
  }

  protected abstract void doActionPerformed(@NotNull AnActionEvent event);

  /**
   * The title of the messages that tell why the script does not run.
   */
  protected String getErrorTitle() {
    return RBundle.message("ruby.script.action.error.title", getTemplatePresentation().getText());
  }
}
