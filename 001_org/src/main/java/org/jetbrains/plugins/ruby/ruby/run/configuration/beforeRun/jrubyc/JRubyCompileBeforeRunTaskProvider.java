/*
 * Plugs the JRuby compile step into run configurations: it creates tasks, lets the user edit them,
 * decides whether one can run, and runs it. configureTask accepts only a RubyRunConfiguration with
 * a JRuby SDK, opens the settings dialog and copies its result into the task. executeTask saves
 * open documents, builds the compiler command line and optionally empties the target directory. It
 * then starts a background task from the Swing event thread and blocks on a semaphore until that
 * task ends. Exceptions from the compiler run go into a list shared with the background task and
 * are shown after the wait.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun.jrubyc;

import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.ExecutionModes;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.icons.AllIcons;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.concurrency.Semaphore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.compiler.JRubyCompilerSettings;
import org.jetbrains.plugins.ruby.ruby.compiler.JRubyCompilerUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.Runner;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.utils.IdeaInternalUtil;

public class JRubyCompileBeforeRunTaskProvider extends BeforeRunTaskProvider<JRubyCompileBeforeRunTask> {

  /**
   * The task's constructor passes this key to its base class, so tasks and this provider are
   * matched by the same key.
   */
  public static final Key<JRubyCompileBeforeRunTask> ID = Key.create("JRubyCompiler");
  public static final String NAME = RBundle.message("run.configuration.before.run.jruby.compiler.description");

  @Override
  public Key<JRubyCompileBeforeRunTask> getId() {
    return ID;
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public String getDescription(JRubyCompileBeforeRunTask task) {
    return NAME;
  }

  @Override
  @Nullable
  public Icon getIcon() {
    return AllIcons.Actions.Compile;
  }

  @Override
  public boolean isConfigurable() {
    return true;
  }

  @Nullable
  @Override
  public JRubyCompileBeforeRunTask createTask(RunConfiguration runConfiguration) {
    // Each new task starts with the defaults from the task's constructor; the configuration is not
    // consulted.
    return new JRubyCompileBeforeRunTask();
  }

  @Override
  public boolean configureTask(RunConfiguration runConfiguration, JRubyCompileBeforeRunTask baseTask) {
    Project project = runConfiguration.getProject();

    if (!(runConfiguration instanceof RubyRunConfiguration)) {
      showErrorMessage(project, RBundle.message("run.configuration.before.run.jruby.compiler.execute.error2"));
      return false;
    }

    Sdk sdk = ((RubyRunConfiguration) runConfiguration).getSdk();
    if (!JRubySdkUtil.isJRubySDK(sdk)) {
      showErrorMessage(project, RBundle.message("run.configuration.before.run.jruby.compiler.execute.error"));
      return false;
    }

    // A null result means the user cancelled or no dialog could be shown, and the task is then
    // left unchanged.
    JRubyCompilerSettings settings = JRubyCompilerSettingsDialog.showDialog(project, baseTask);

    if (settings == null) {
      return false;
    }

    // The string setters skip null values, so a null field from the dialog keeps the task's
    // previous value.
    baseTask.setTargetPath(settings.getTargetPath());
    baseTask.setOptions(settings.getAdditionalOptions());
    baseTask.setHeapSize(settings.getHeapSize());
    baseTask.setClearTarget(settings.clearTargetDirectory());

    return true;
  }

  private static void showErrorMessage(Project project, String message) {
    Messages.showErrorDialog(project, message, RBundle.message("run.configuration.before.run.jruby.compiler.execute.error.title2"));
  }

  @Override
  public boolean canExecuteTask(RunConfiguration configuration, JRubyCompileBeforeRunTask task) {
    final String path = task.getTargetPath();
    File targetDir = new File(path);
    // an empty target path is accepted; a non-empty one must be an existing directory
    if (!(configuration instanceof RubyRunConfiguration) ||
        (!StringUtil.isEmpty(path) &&
        (!targetDir.exists() || !targetDir.isDirectory()))) {
      return false;
    }

    // Besides the path rule, running needs a JRuby SDK and a module; getModule gives null for
    // configurations that are not module based.
    Sdk sdk = ((RubyRunConfiguration) configuration).getSdk();
    Module module = getModule(configuration);
    return JRubySdkUtil.isJRubySDK(sdk) && module != null;
  }

  @Nullable
  private static Module getModule(@NotNull RunConfiguration runConfiguration) {
    // Null is returned when the configuration is not module based or when its configuration module
    // gives no module.
    final RunConfigurationModule runConfigurationModule =
        runConfiguration instanceof ModuleBasedConfiguration
            ? ((ModuleBasedConfiguration) runConfiguration).getConfigurationModule() : null;

    return runConfigurationModule != null ? runConfigurationModule.getModule() : null;
  }

  @Override
  public boolean executeTask(DataContext context, RunConfiguration configuration, ExecutionEnvironment env, JRubyCompileBeforeRunTask task) {
    // Writes unsaved editor changes to disk before jrubyc reads the sources.
    IdeaInternalUtil.runInEventDispatchThread(new Runnable() {
      @Override
      public void run() {
        FileDocumentManager.getInstance().saveAllDocuments();
      }
    }, ModalityState.NON_MODAL);

    RubyRunConfiguration rubyConfiguration = (RubyRunConfiguration) configuration;

    final Project project = rubyConfiguration.getProject();
    final Sdk sdk = rubyConfiguration.getSdk();
    Module module = getModule(rubyConfiguration);

    // canExecuteTask makes the same SDK and module checks, and this method relies on them here.
    assert sdk != null : "Sdk cannot be null here";
    assert module != null : "Module cannot be null here";

    // Here a failed SDK check raises a balloon notification instead of a dialog, and returning
    // false stops the launch.
    if (!JRubySdkUtil.isJRubySDK(sdk)) {
      final Notification notification =
          new Notification("jruby.compiler",
              RBundle.message("run.configuration.before.run.jruby.compiler.execute.error.title"),
              RBundle.message("run.configuration.before.run.jruby.compiler.execute.error"),
              NotificationType.ERROR);
      Notifications.Bus.notify(notification);

      return false;
    }


    final Runner runner = RunnerUtil.getRunner(sdk, module);
    final RubyCommandLine commandLine = JRubyCompilerUtil.createJRubyCompilerCommandLine(runner, rubyConfiguration, task);

    // Filled on the background thread and read on this thread only after waitFor returns.
    final List<ExecutionException> exceptions = new ArrayList<ExecutionException>();

    final Semaphore targetDone = new Semaphore();

    try {
      // Removes the entries inside the target directory but keeps the directory itself; nothing is
      // deleted when the path is not an existing directory.
      if (task.clearTargetDirectory()) {
        deleteDirectoryContents(task.getTargetPath());
      }

      // invokeAndWait only waits for this block to start the task; the end of compilation is
      // marked by the semaphore.
      SwingUtilities.invokeAndWait(new Runnable() {


        @Override
        public void run() {
          // down raises the count that waitFor waits on, and the finally block lowers it, so
          // waitFor returns once the compiler run ends, whether it succeeded or threw.
          targetDone.down();

          Task.Backgroundable compilerTask = new Task.Backgroundable(project, RBundle.message("run.configuration.before.run.jruby.compiler.execute.title"), true) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
              try {
                final String commandTitle = RBundle.message("run.configuration.before.run.jruby.compiler.execute.title");
                final String errorTitle = RBundle.message("run.configuration.before.run.jruby.compiler.execute.title2");

                final ExecutionModes.SameThreadMode mode = new ExecutionModes.SameThreadMode(false, commandTitle, -1);

                ProcessOutput output = runner.runCommandLine(project, mode, commandLine);
                assert output != null;

                if (shouldShowOutput(output)) {
                  ExecutionHelper.showOutput(project, output, errorTitle, null, true);
                }
              } catch (ExecutionException e) {
                // The exception is recorded here and shown from the calling thread after the wait.
                exceptions.add(e);
              } finally {
                targetDone.up();
              }
            }
          };

          ProgressManager.getInstance().run(compilerTask);
        }
      });
    } catch (Exception e) {
      // Returning before waitFor means a block that failed after down never leaves this thread
      // waiting.
      return false;
    }

    targetDone.waitFor();

    // The step still returns true after showing the exceptions, so the launch goes on.
    if (!exceptions.isEmpty()) {
      ExecutionHelper.showExceptions(project,
                                     exceptions,
                                     new ArrayList<ExecutionException>(),
                                     RBundle.message("run.configuration.before.run.jruby.compiler.execute.error.title"),
                                     null);
    }

    return true;
  }

  /**
   * True when stderr has text or stdout reports a failed compile. For example, empty stderr with
   * stdout containing "Compilation FAILED" gives !(true && false), which is true. Empty stderr
   * with clean stdout gives false.
   */
  private static boolean shouldShowOutput(ProcessOutput output) {
    return !(output.getStderr().isEmpty() && !output.getStdout().contains("Compilation FAILED"));
  }

  /**
   * Returns false when the path is not an existing directory or cannot be listed. Otherwise it
   * tries every entry, since &= does not short-circuit, and returns true only if all deletions
   * succeeded, which includes an empty directory.
   */
  private static boolean deleteDirectoryContents(String path) {
    File directory = new File(path);
    if (!directory.exists() || !directory.isDirectory()) {
      return false;
    }
    File[] files = directory.listFiles();
    if (files == null) {
      return false;
    }

    boolean allSuccess = true;
    for (File file : files) {
      allSuccess &= FileUtil.delete(file);
    }
    return allSuccess;
  }
}
