package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeActionPanel;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

/**
 * Runs one rake task of the module the action is used in: the SDK's interpreter runs its rake script with
 * the task, in the Rakefile's folder, shown in a run console. A task that asks for options first shows its panel.
 */
public class RakeAction extends AnAction implements DumbAware {
  private final String myTaskFullCmd;

  public RakeAction(@NotNull final String taskFullCmd) {
    super(taskFullCmd);
    myTaskFullCmd = taskFullCmd;
  }

  @NotNull
  public String getTaskFullCmd() {
    return myTaskFullCmd;
  }

  /**
   * The task as the module's cache knows it; null when the context has no module or the task is not loaded.
   */
  @Nullable
  public RakeTask getTask(@NotNull final DataContext dataContext) {
    final Module module = RModuleUtil.getInstance().getModule(dataContext);
    if (module == null || module.isDisposed()) return null;
    return RakeTaskModuleCache.getInstance(module).getTaskBy(myTaskFullCmd);
  }

  @Override
  public void update(final AnActionEvent e) {
    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    e.getPresentation().setEnabled(module != null && RModuleUtil.getInstance().findRubySdkForModule(module) != null);
  }

  @Override
  public void actionPerformed(final AnActionEvent e) {
    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    if (module == null) return;
    final RakeActionPanel panel = createPanel(module, getTask(e.getDataContext()));
    if (panel != null && !showPanel(module, panel)) return;
    try {
      run(module, panel);
    }
    catch (ExecutionException ex) {
      Messages.showErrorDialog(module.getProject(), ex.getMessage(), RBundle.message("rake.action.error.title", myTaskFullCmd));
    }
  }

  /**
   * The options asked before the task runs; none for a plain task.
   */
  @Nullable
  public RakeActionPanel createPanel(@NotNull final Module module, @Nullable final RakeTask task) {
    return null;
  }

  /**
   * Shows the options in a dialog; false when it is cancelled.
   */
  private boolean showPanel(@NotNull final Module module, @NotNull final RakeActionPanel panel) {
    panel.initBeforeShow(null);
    final DialogWrapper dialog = new DialogWrapper(module.getProject()) {
      {
        setTitle(RBundle.message("rake.action.execute.task.dialog.title", myTaskFullCmd));
        init();
      }

      @Override
      protected JComponent createCenterPanel() {
        return panel.getContentPane();
      }

      @Override
      public JComponent getPreferredFocusedComponent() {
        return panel.getPreferredFocusedComponent();
      }
    };
    return dialog.showAndGet();
  }

  /**
   * Starts the task and returns what shows its run.
   */
  @Nullable
  public RunContentDescriptor run(@NotNull final Module module) throws ExecutionException {
    return run(module, null);
  }

  /**
   * Starts the task with the options chosen in the panel, if any, and returns what shows its run.
   */
  @Nullable
  public RunContentDescriptor run(@NotNull final Module module, @Nullable final RakeActionPanel panel) throws ExecutionException {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk == null) throw new ExecutionException(RBundle.message("sdk.no.specified"));
    final String rakeScript = RakeUtil.getRakeGemExecutableScriptPath(module, sdk);
    if (rakeScript == null) throw new ExecutionException(RBundle.message("rake.action.error.no.rake", sdk.getName()));
    final VirtualFile rakeHomeDir = RakeUtil.getRakeHomeDir(module);
    final RunnerAndConfigurationSettings settings = RubyRunConfigurationType.getInstance().getRubyScriptFactory()
      .createConfigurationSettings(module, "rake " + myTaskFullCmd, rakeScript, new String[]{myTaskFullCmd},
                                   Collections.<String, String>emptyMap());
    final RubyRunConfiguration configuration = (RubyRunConfiguration)settings.getConfiguration();
    configuration.setModule(module);
    if (rakeHomeDir != null) configuration.setWorkingDirectory(rakeHomeDir.getPath());
    if (panel != null) panel.applyToConfiguration(configuration);
    final RubyRunner runner = new RubyRunner();
    return runner.execute(new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, settings, module.getProject()));
  }
}
