/*
 * Runs a chosen Rake command as a step before a run configuration starts, and tells the platform
 * whether the launch should go on. configureTask stores the command picked in a settings dialog on
 * the task. executeTask finds the configuration's module, reuses or creates a Rake run
 * configuration for the command, and passes it to runRakeTask, which builds a RubyCommandLine.
 * runTaskInBGSynchronously then starts that command line in a background task and blocks the
 * caller on a semaphore until the process ends or fails to start. Failures are shown as a
 * notification or as an error dialog posted to the UI thread.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun;

import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.ExecutionModes;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.concurrency.Semaphore;

import icons.RubyIcons;

import java.util.Collections;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.tasks.rake.RakeUtil;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunCommandLineState;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfigurationType;

public class RakeBeforeRunTaskProvider extends BeforeRunTaskProvider<RakeBeforeRunTask> {

    private static final Logger log = Logger.getInstance("#" + RakeBeforeRunTaskProvider.class.getName());
    /**
     * Key under which the platform registers and finds tasks of this provider; getId returns it.
     */
    public static final Key<RakeBeforeRunTask> ID = Key.create("RakeTask");

    public Key<RakeBeforeRunTask> getId() {
        return ID;
    }

    public String getName() {
        return RBundle.message("run.configuration.before.run.rake.description.empty");
    }

    @Override
    public Icon getIcon() {
        return RubyIcons.Rake.Rake_runConfiguration;
    }

    @Override
    public Icon getTaskIcon(RakeBeforeRunTask task) {
        return RubyIcons.Rake.Rake_runConfiguration;
    }

    @NotNull
    @Override
    public String getDescription(@NotNull RakeBeforeRunTask task) {
        // When no command has been stored yet, the description shows "<not selected>" in place of
        // the command.
        return RBundle.message("run.configuration.before.run.rake.description",
                task.getFullCmd() != null ? task.getFullCmd() : "<not selected>");
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }

    @Override
    public RakeBeforeRunTask createTask(RunConfiguration runConfiguration) {
        return new RakeBeforeRunTask();
    }

    @Override
    public boolean configureTask(RunConfiguration runConfiguration,
                                 @NotNull final RakeBeforeRunTask task) {
        // The dialog is prefilled with the task's current command and gets the module so it can
        // offer commands for it; the module may be null.
        final String newCmd = RakeBeforeRunSettingsDialog.showDialog(
                runConfiguration.getProject(),
                getModule(runConfiguration),
                task.getFullCmd());

        // A cancelled or empty choice clears the stored command and returns false; any other text
        // is stored and true is returned.
        if (StringUtil.isEmpty(newCmd)) {
            task.setFullCmd(null);
            return false;
        } else {
            task.setFullCmd(newCmd);
            return true;
        }
    }

    @Nullable
    private static Module getModule(@NotNull final RunConfiguration runConfiguration) {
        // Only module-based configurations carry a module; for any other configuration, or one
        // with no module set, the result is null.
        final RunConfigurationModule configurationModule = runConfiguration instanceof ModuleBasedConfiguration ?
                ((ModuleBasedConfiguration) runConfiguration).getConfigurationModule() : null;
        return configurationModule != null ? configurationModule.getModule() : null;
    }

    public boolean canExecuteTask(final RunConfiguration configuration,
                                  final RakeBeforeRunTask beforeRunTask) {
        // A task can run only when a command is stored and the configuration resolves to a module,
        // the same two checks executeTask makes first.
        return beforeRunTask.getFullCmd() != null && getModule(configuration) != null;
    }

    public boolean executeTask(final DataContext dataContext,
                               @NotNull final RunConfiguration configuration,
                               final ExecutionEnvironment env,
                               @NotNull final RakeBeforeRunTask task) {
        final String taskFullCmd = task.getFullCmd();
        // A task with no command is treated as done, so returning true lets the main configuration
        // launch anyway.
        if (taskFullCmd == null) {
            // no Rake task specified, nothing to execute
            return true;
        }
        final Module module = getModule(configuration);
        // Without a module there is no project or SDK to run Rake with, so an error notification
        // is shown and false stops the launch.
        if (module == null) {
            Notifications.Bus.notify(new Notification("rake.before.run",
                    RBundle.message("run.configuration.before.run.rake.error.dialog.title"),
                    RBundle.message("run.configuration.before.run.rake.error.dialog.module.not.specified"),
                    NotificationType.ERROR));
            return false;
        }

        final RunManagerEx runManagerEx = RunManagerEx.getInstanceEx(module.getProject());
        // An existing Rake run configuration for this module and command is reused, so its
        // settings apply to the before-run step.
        RunnerAndConfigurationSettings settings = RakeUtil.findExistingRakeRunConfFor(module, taskFullCmd);

        if (settings == null) {
            final Ref<RunnerAndConfigurationSettings> ref = new Ref<RunnerAndConfigurationSettings>();
            // The new settings are created inside a read action and registered as a temporary
            // configuration; the Ref carries them out of the Runnable.
            ApplicationManager.getApplication().runReadAction(new Runnable() {
                public void run() {
                    final RunnerAndConfigurationSettings settings =
                            RakeRunConfigurationType.getInstance().getRakeFactory().
                                    createConfigurationSettings(module,
                                            taskFullCmd,
                                            ArrayUtil.EMPTY_STRING_ARRAY,
                                            Collections.emptyMap());
                    runManagerEx.setTemporaryConfiguration(settings);
                    ref.set(settings);
                }
            });
            settings = ref.get();

        }
        // If no settings could be found or created, false is returned and the launch stops.
        return settings != null ? runRakeTask(module, taskFullCmd, settings, configuration.getName()) : false;
    }

    private static boolean runRakeTask(@NotNull final Module module,
                                       @NotNull final String taskFullCmd,
                                       @NotNull final RunnerAndConfigurationSettings rakeRunnerAndConfSettings,
                                       @NotNull final String mainRunConfigurationName) {
        try {
            // The cast relies on the settings coming from a Rake run configuration, as both paths
            // in executeTask produce.
            final RakeRunConfiguration configuration =
                    (RakeRunConfiguration) rakeRunnerAndConfSettings.getConfiguration();

            // The object returned by createCommandLine carries the RubyCommandLine as user data
            // under COMMAND_LINE_KEY; that stored command line is the one that gets run.
            final RubyCommandLine cmdLine = (RubyCommandLine)
                    RakeRunCommandLineState.createCommandLine(configuration,
                            "RubyRunner",
                            false).getUserData(RubyCommandLineData.COMMAND_LINE_KEY);

            log.assertTrue(cmdLine != null);
            final Sdk eSdk = configuration.getSdk();
            assert eSdk != null;
            // The configuration's SDK is passed on so the runner can be chosen from it and the
            // module.
            return runTaskInBGSynchronously(module, taskFullCmd, cmdLine, mainRunConfigurationName, eSdk);
        } catch (final ExecutionException e) {
            // A failure to build the command line is reported in a dialog on the UI thread via
            // invokeLater, and false is returned.
            ApplicationManager.getApplication().invokeLater(new Runnable() {
                public void run() {
                    executionError(module, e);
                }
            });
        }

        return false;
    }

    private static boolean runTaskInBGSynchronously(@NotNull final Module module,
                                                    final String taskFullCmd,
                                                    final RubyCommandLine cmdLine,
                                                    @NotNull final String mainRunConfigName,
                                                    @NotNull final Sdk sdk) {
        // The semaphore stays unraised unless the UI-thread block calls down(), so waitFor() below
        // returns at once if that block exits early or throws.
        final Semaphore targetDone = new Semaphore();
        // Starts as false, so every early exit and every failure path yields false unless
        // processTerminated runs.
        final Ref<Boolean> result = new Ref<Boolean>(false);
        try {
            // The setup runs on the UI thread under NON_MODAL modality, and this thread waits for
            // it before blocking on the semaphore.
            ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                public void run() {
                    // A disposed module returns false without raising the semaphore, so the caller
                    // does not block.
                    if (module.isDisposed()) {
                        result.set(false);
                        return;
                    }
                    // All open documents are saved first so the Rake process reads the current
                    // file contents from disk.
                    FileDocumentManager.getInstance().saveAllDocuments();
                    // Raised here and lowered in processTerminated or when the process fails to start, so
                    // waitFor() below blocks until the rake process has ended or failed.
                    targetDone.down();
                    final String title = RBundle.message("run.configuration.before.run.rake.execution.bg.title.main",
                            mainRunConfigName);

                    (new Task.Backgroundable(module.getProject(), title, true) {
                        // The task starts straight in the background instead of showing a modal
                        // progress dialog.
                        public boolean shouldStartInBackground() {
                            return true;
                        }

                        public void run(@NotNull final ProgressIndicator indicator) {
                            try {
                                final String bgTitle = RBundle.message("run.configuration.before.run.rake.execution.bg.title.second", taskFullCmd);
                                // SameThreadMode runs the process on this background thread, so
                                // runCommandLine returns only after the process has ended.
                                final ExecutionModes.SameThreadMode mode = new ExecutionModes.SameThreadMode(false, bgTitle, -1);
                                mode.addProcessListener(new ProcessAdapter() {
                                    public void processTerminated(final ProcessEvent event) {
                                        // Termination counts as success whatever the exit code;
                                        // the output tab below is the place where a failing task
                                        // shows up.
                                        result.set(true);
                                        targetDone.up();
                                    }
                                });
                                // The runner picked for this SDK and module starts the Rake
                                // command line and collects its output.
                                final ProcessOutput op = RunnerUtil.getRunner(sdk, module).runCommandLine(module.getProject(), mode, cmdLine);
                                final String tabTitle = RBundle.message("run.configuration.before.run.rake.messages.tab.title", taskFullCmd);

                                assert op != null;

                                // The collected output is shown in a messages tab titled with the
                                // Rake command.
                                ExecutionHelper.showOutput(
                                        module.getProject(),
                                        op,
                                        tabTitle,
                                        null,
                                        false);
                            } catch (final ExecutionException e) {
                                // When the process cannot be started, the error dialog is posted
                                // to the UI thread, result is set to false, and up() releases the
                                // waiting caller.
                                ApplicationManager.getApplication().invokeLater(new Runnable() {
                                    public void run() {
                                        executionError(module, e);
                                    }
                                });
                                result.set(false);
                                targetDone.up();
                            }
                        }
                    }).queue();

                }
            }, ModalityState.NON_MODAL);
        } catch (Exception e) {
            // An exception from invokeAndWait is logged and false is returned without waiting,
            // since the semaphore may never have been raised.
            log.error(e);
            return false;
        }
        // Blocks until processTerminated or the start-failure path calls up(), then returns
        // whatever result holds at that point.
        targetDone.waitFor();
        return result.get();
    }

    /**
     * Shows a modal error dialog with the exception's message for the module's project; both
     * callers post it with invokeLater, so it opens on the UI thread.
     */
    static void executionError(@NotNull final Module module, final ExecutionException e) {
        Messages.showErrorDialog(module.getProject(), e.getMessage(),
                RBundle.message("run.configuration.before.run.rake.error.dialog.title"));
    }


}
