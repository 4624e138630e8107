/*
 * Shows a goto-style popup of backup tasks for the current module and runs the chosen task through
 * the backup gem's executable as a Ruby script run configuration. update enables the action only
 * when there is a module and a backup gem can be found for its Ruby SDK. gotoActionPerformed
 * builds the popup from BackupTaskPopupModel. The chosen element's text is handed to runTask as
 * the single command-line argument. Any ExecutionException from runTask ends up in an error dialog
 * titled with the chosen task.
 */
package org.jetbrains.plugins.ruby.tasks.backup;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.actions.GotoActionBase;
import com.intellij.ide.util.gotoByName.ChooseByNamePopup;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;

/**
 * Display a popup for choosing backup tasks; the chosen one runs with the backup gem's executable
 */
public class BackupPopupAction extends GotoActionBase implements DumbAware {
  /**
   * Used as the gem name and as the executable name inside that gem, and as the prefix of the run
   * configuration's name.
   */
  @NonNls private static final String BACKUP_GEM = "backup";

  @Override
  protected boolean requiresProject() {
    return true;
  }

  @Override
  protected void gotoActionPerformed(AnActionEvent e) {
    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    final Project project = e.getProject();

    // Both come from the event; without either one the popup is never shown.
    if (project == null || module == null) {
      return;
    }

    final PsiElement file = getPsiContext(e);

    // The starting text and number taken from the event are passed unchanged to createPopup.
    final Pair<String, Integer> start = getInitialText(true, e);

    BackupTaskPopupModel model = new BackupTaskPopupModel(module);
    // The editor manager is asked about split or undocked windows only when the model says it will
    // open an editor; otherwise inSplit stays false.
    final boolean inSplit = model.willOpenEditor() && FileEditorManagerEx.getInstanceEx(project).hasSplitOrUndockedWindows();

    showNavigationPopup(new GotoActionCallback<Object>() {
      @Override
      public void elementChosen(ChooseByNamePopup popup, Object element) {
        // Closing the popup without a choice does nothing.
        if (element == null) return;
        try {
          runTask(module, element.toString());
        }
        catch (ExecutionException ex) {
          // The dialog shows the exception's message, for example a missing SDK or backup script
          // reported by runTask.
          Messages.showErrorDialog(project, ex.getMessage(), RBundle.message("backup.action.error.title", element));
        }
      }
    }, null, ChooseByNamePopup.createPopup(project, model, file, start.first, inSplit, start.second));
  }

  /**
   * Runs the backup command with the backup gem's executable of the module's SDK, in the module's folder, shown in
   * a run console.
   */
  private static void runTask(@NotNull final Module module, @NotNull final String command) throws ExecutionException {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk == null) throw new ExecutionException(RBundle.message("sdk.no.specified"));
    // Looks up the backup executable of the backup gem for this SDK; null means it is not there
    // and the run is aborted with an error.
    final String script = GemUtil.getGemExecutableRubyScriptPath(module, sdk, BACKUP_GEM, BACKUP_GEM);
    if (script == null) throw new ExecutionException(RBundle.message("backup.action.error.no.script", sdk.getName()));
    // For example, task "daily" gives a configuration named "backup daily" that runs the script
    // with the single argument "daily" and an empty environment map.
    final RunnerAndConfigurationSettings settings = RubyRunConfigurationType.getInstance().getRubyScriptFactory()
      .createConfigurationSettings(module, BACKUP_GEM + " " + command, script, new String[]{command},
                                   Collections.<String, String>emptyMap());
    // The cast relies on the Ruby script factory producing a RubyRunConfiguration.
    final RubyRunConfiguration configuration = (RubyRunConfiguration)settings.getConfiguration();
    configuration.setModule(module);
    final VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
    // Only the first content root is used; a module with no content roots keeps whatever working
    // directory the factory set.
    if (roots.length > 0) configuration.setWorkingDirectory(roots[0].getPath());
    final RubyRunner runner = new RubyRunner();
    // Runs with the default Run executor in the module's own project.
    runner.execute(new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, settings, module.getProject()));
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Disabling first means every early return below leaves the action off.
    e.getPresentation().setEnabled(false);

    final Project project = e.getProject();

    // The lookups below are skipped off the event dispatch thread or before the project is
    // initialized.
    if (project == null || !project.isInitialized() || !ApplicationManager.getApplication().isDispatchThread()) {
      return;
    }

    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    final Sdk sdk = module != null ? RModuleUtil.getInstance().findRubySdkForModule(module) : null;

    // sdk may be null here and is passed to findGem anyway; the action is enabled only when a
    // module exists and a backup gem is found.
    final GemInfo backupGem = GemSearchUtil.findGem(sdk, BACKUP_GEM);
    e.getPresentation().setEnabled(module != null && backupGem != null);
  }
}
