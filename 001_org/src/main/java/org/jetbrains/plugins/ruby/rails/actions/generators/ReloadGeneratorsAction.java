/*
 * Menu action that makes the module's GeneratorsModuleCache load the generator list again, using
 * the module's Ruby SDK.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * Lists the generators of the module the action is used in again.
 */
public class ReloadGeneratorsAction extends AnAction implements DumbAware {
  public ReloadGeneratorsAction() {
    super("Reload generators");
  }

  @Override
  public void update(final AnActionEvent e) {
    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    // Enabled only for a module that has a Ruby SDK and whose cache is not already loading, so
    // this action cannot start a second load during a running one.
    e.getPresentation().setEnabled(module != null && RModuleUtil.getInstance().findRubySdkForModule(module) != null &&
                                   !GeneratorsModuleCache.getInstance(module).isLoadingGenerators());
  }

  @Override
  public void actionPerformed(final AnActionEvent e) {
    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    // actionPerformed gets its own data context, so the module and SDK are looked up again; if
    // either is missing, the call returns without doing anything.
    if (module == null) return;
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk == null) return;
    GeneratorsModuleCache.getInstance(module).reloadGenerators(true, sdk);
  }
}
