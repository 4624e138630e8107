/*
 * Launches a spork server for a Ruby module through a SporkServerRunConfiguration with the spork
 * executor. The action is disabled when no module is found or the module has RubyMotion support.
 * Before anything runs, checkPrerequisites rejects a remote SDK, a missing spork gem or a missing
 * server script. doActionPerformed saves documents, asks for a test framework and a bootstrap
 * choice in a dialog, stores the framework in module settings and calls runSporkScript.
 * runSporkScript either reuses the configuration matching framework, default name and module or
 * creates, registers and selects a new one, then executes it.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;

import icons.RubyIcons;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.bundler.BundleExecSettings;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.motion.RubyMotionUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.rails.preload.spork.run.SporkServerRunConfiguration;
import org.jetbrains.plugins.ruby.rails.preload.spork.run.SporkServerRunConfigurationType;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.actions.RubyScriptAction;
import org.jetbrains.plugins.ruby.ruby.module.RubyModuleSettings;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/*
 * Action for spork server script execution (from specified sdk/configuration, with stored arguments).
 * In order to manage key params and set values action uses special run conf SporkServerRunConfiguration.
 * If corresponding configuration is absent, it is automatically created and added to project configurations.
 * Action shows a dialog to confirm needed settings and perform bootstrap.
 */

public class RunSporkServerScriptAction extends RubyScriptAction {

    /**
     * Ruby interpreter switch that adds the test directory to the load path; it goes into the
     * interpreter arguments, not the script arguments, and only for the TEST_UNIT framework.
     */
    private static final String TEST_DIR_OPTION = "-Itest";

    public RunSporkServerScriptAction() {
        getTemplatePresentation().setIcon(RubyIcons.Ruby.Configuration.Run_spork_server);
    }

    /**
     * The presentation is left as the superclass set it only when a module is found and it lacks
     * RubyMotion support; a null module or a RubyMotion module falls through to the disable call.
     */
    @Override
    public void update(AnActionEvent event) {
        super.update(event);

        Module module = RModuleUtil.getInstance().getModule(event.getDataContext());

        if (module != null && !RubyMotionUtil.getInstance().hasRubyMotionSupport(module)) {
            return;
        }


        event.getPresentation().setEnabled(false);
    }

    /**
     * Each failed check shows an error dialog titled by getErrorTitle and stops the action. The
     * checks run in order, so a remote SDK is reported before a missing gem, and a missing gem
     * before a missing script.
     */
    @Override
    protected boolean checkPrerequisites(AnActionEvent event) {
        if (!super.checkPrerequisites(event)) {
            return false;
        }

        final Module module = RModuleUtil.getInstance().getModule(event.getDataContext());
        assert module != null;

        final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
        assert sdk != null;

        if (RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk)) {
            final String msg = RBundle.message("spork.run.error.remote.sdk", sdk.getName());
            Messages.showErrorDialog(module.getProject(), msg, getErrorTitle());
            return false;
        }

        if (!PreLoadUtil.isSporkGemInstalled(sdk)) {
            final String msg = RBundle.message("spork.run.error.gem.not.installed", sdk.getName());
            Messages.showErrorDialog(module.getProject(), msg, getErrorTitle());
            return false;
        }

        // Uses the same lookup as doActionPerformed, so a script found here is the file asserted
        // non-null there unless it vanishes in between.
        if (getSporkServerScript(module) == null) {
            final String msg = RBundle.message("spork.run.error.bin.script.not.found", sdk.getName());
            Messages.showErrorDialog(module.getProject(), msg, getErrorTitle());
            return false;
        }

        return true;
    }

    /**
     * Resolves module, SDK and script again rather than reusing them from checkPrerequisites,
     * since the action keeps no state between the two calls.
     */
    @Override
    protected void doActionPerformed(@NotNull AnActionEvent event) {
        final Module module = RModuleUtil.getInstance().getModule(event.getDataContext());
        assert module != null;

        final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
        assert sdk != null;

        final File scriptFile = getSporkServerScript(module);
        assert scriptFile != null;


// Save all files.
        FileDocumentManager.getInstance().saveAllDocuments();


        // pack sizes the dialog to the panel built during construction. showAndGet returns true
        // only for OK, so Cancel ends the action without storing the framework or running
        // anything.
        final SporkLaunchOptionsDialog bootstrapConfDialog = new SporkLaunchOptionsDialog(module);
        bootstrapConfDialog.pack();
        if (bootstrapConfDialog.showAndGet()) {
            final SupportedTestFramework selectedFramework = bootstrapConfDialog.getSelectedFramework();
            final RubyModuleSettings moduleSettings = RubyModuleSettings.getInstance(module);
            // The framework is saved before launching, so it is kept even if the later
            // confirmation dialog is declined.
            moduleSettings.setSporkLastUsedTestFramework(selectedFramework);
            runSporkScript(module, scriptFile.getPath(), selectedFramework, bootstrapConfDialog.shouldPerformBootstrap());
        }
    }

    /**
     * Builds interpreter and script arguments, then reuses or creates the spork configuration and
     * executes it with the spork server executor. For example, TEST_UNIT in a Rails app with
     * bootstrap on gives Ruby args "-Itest" and script args built from "--bootstrap".
     */
    private static void runSporkScript(@NotNull final Module module, final String scriptPath, final SupportedTestFramework testFramework,
                                       boolean performBootstrap) {
        final List<String> additionalTestNames = new ArrayList<String>();
        final List<String> extraLoadPaths = new ArrayList<String>();
        // Only TEST_UNIT gets an extra load path; every other framework leaves extraLoadPaths
        // empty.
        switch (testFramework) {
            case TEST_UNIT:
                // Rails apps always get -Itest; other modules get it only when some content root
                // has a direct child named test.
                if (RailsApp.fromModule(module) != null) {
                    extraLoadPaths.add(TEST_DIR_OPTION);
                } else if (contentRootsContainTestsDir(module)) {
                    extraLoadPaths.add(TEST_DIR_OPTION);
                }
                break;
            default:
                break;
        }

        // This list holds the script arguments; with bootstrap off it stays empty.
        if (performBootstrap) {
            additionalTestNames.add("--bootstrap");
        }

        final String[] scriptArgsArray = ArrayUtil.toStringArray(additionalTestNames);

        final RunManagerEx runManager = RunManagerEx.getInstanceEx(module.getProject());

        // A match needs the same framework, the generated default name and the same module, so a
        // renamed configuration is not found and a new one is created instead.
        final RunnerAndConfigurationSettings existingRunConf = findExistingSporkRunConfFor(module, testFramework);
        if (existingRunConf != null) {
            // The Ruby arguments computed above are only written into new configurations; an
            // existing one keeps its stored Ruby arguments and framework.
            final SporkServerRunConfiguration runConf = (SporkServerRunConfiguration) existingRunConf.getConfiguration();
            final String scriptArgs = RunConfigurationUtil.argsToString(scriptArgsArray);
            // Temporary configurations are overwritten silently. Permanent ones are changed only
            // when their stored script path or arguments differ from the new ones, and only after
            // the user agrees.
            if (existingRunConf.isTemporary()) {
                updateSettings(runConf, module, scriptPath, scriptArgs);
            } else if (isUpdateSettingsRequired(runConf, scriptPath, scriptArgs)) {
                // The message names the application version and the configuration being changed.
                final String message = RBundle.message("spork.run.settings.needed.to.be.updated",
                        ApplicationInfo.getInstance().getVersionName(), runConf.getName());
                final String title = RBundle.message("spork.run.settings.title");
                final int answer = Messages.showYesNoDialog(module.getProject(), message, title, Messages.getWarningIcon());
                // Declining stops the launch entirely; the existing configuration is neither
                // changed nor run.
                if (answer != Messages.YES) {
                    return;
                }
                updateSettings(runConf, module, scriptPath, scriptArgs);
            }
            // An empty working directory maps to null, which makes createCallback return null.
            // Unlike the new-configuration branch, this path does not fall back to the module
            // root.
            final String sporkServerDir = runConf.getWorkingDirectory();
            final String finalSporkServerDir = StringUtil.isEmpty(sporkServerDir) ? null : sporkServerDir;

            ApplicationManager.getApplication().runReadAction(new Runnable() {
                @Override
                public void run() {
                    runManager.setSelectedConfiguration(existingRunConf);
                    ProgramRunnerUtil.executeConfiguration(existingRunConf.getConfiguration().getProject(), existingRunConf,
                            PreLoadUtil.getSporkServerExecutor(), createCallback(finalSporkServerDir));
                }
            });
        } else {
            ApplicationManager.getApplication().runReadAction(new Runnable() {
                @Override
                public void run() {
                    // The name comes from getDefaultSporkServerConfName, the same name
                    // findExistingSporkRunConfFor matches, so the next run finds this
                    // configuration. The first factory of the spork configuration type is used.
                    final RunnerAndConfigurationSettings runSettings =
                            runManager.createRunConfiguration(getDefaultSporkServerConfName(testFramework, module),
                                    SporkServerRunConfigurationType.getInstance().getConfigurationFactories()[0]);

                    final SporkServerRunConfiguration runConf = (SporkServerRunConfiguration) runSettings.getConfiguration();

                    runConf.setTestFramework(testFramework);
                    // Joins load path options with spaces, giving "-Itest" or an empty string.
                    runConf.setRubyArgs(StringUtil.join(extraLoadPaths, " "));
                    updateSettings(runConf, module, scriptPath, RunConfigurationUtil.argsToString(scriptArgsArray));

                    // The configuration is registered and selected before its working directory is
                    // filled in.
                    runManager.addConfiguration(runSettings, true);
                    runManager.setSelectedConfiguration(runSettings);
                    // Fills the working directory only if blank, so getDirToRefresh below returns
                    // that directory rather than computing the root again.
                    ensureWorkingDirectory(module, runConf);

                    final ProgramRunner.Callback callback = createCallback(getDirToRefresh(module, runConf));

                    ProgramRunnerUtil.executeConfiguration(module.getProject(), runSettings, PreLoadUtil.getSporkServerExecutor(), callback);
                }
            });
        }
    }

    /**
     * Only script path and script arguments are compared; differences in working directory or Ruby
     * arguments never trigger the confirmation dialog.
     */
    private static boolean isUpdateSettingsRequired(@NotNull SporkServerRunConfiguration runConfiguration, @NotNull String scriptPath,
                                                    @NotNull String scriptArgs) {
        if (!scriptPath.equals(runConfiguration.getScriptPath())) return true;
        if (!scriptArgs.equals(runConfiguration.getScriptArgs())) return true;
        return false;
    }

    /**
     * Writes script path and arguments. When bundler runtime emulation is enabled for the module
     * it also turns on bundle exec in the configuration's bundler settings; it never turns it off.
     */
    private static void updateSettings(@NotNull SporkServerRunConfiguration runConfiguration, @NotNull Module module,
                                       @NotNull String scriptPath, @NotNull String scriptArgs) {
        runConfiguration.setScriptPath(scriptPath);
        runConfiguration.setScriptArgs(scriptArgs);
        if (BundlerUtil.isBundlerRuntimeEmulationEnabled(module)) {
            // The settings object is read, changed and written back so the flag is stored on the
            // configuration.
            final BundleExecSettings besets = BundleExecSettings.getFrom(runConfiguration);
            besets.isBundleExecEnabled = true;
            BundleExecSettings.putTo(runConfiguration, besets);
        }
    }

    /**
     * Returns the working directory when non-empty, else the Rails application root or first
     * content root, or null when neither exists.
     */
    @Nullable
    static String getDirToRefresh(@NotNull Module module, @NotNull SporkServerRunConfiguration runConf) {
        final String sporkServerDir = runConf.getWorkingDirectory();
        if (!StringUtil.isEmpty(sporkServerDir)) {
            return sporkServerDir;
        } else {
            final VirtualFile rootDir = findRootDirectory(module);
            return rootDir != null ? rootDir.getPath() : null;
        }
    }

    /**
     * With no directory the runner gets no callback. Otherwise it gets a callback whose
     * processStarted does nothing, and the directory is not used by it.
     */
    @Nullable
    private static ProgramRunner.Callback createCallback(@Nullable final String dirToRefresh) {
        if (dirToRefresh == null) {
            return null;
        }
        return new ProgramRunner.Callback() {
            @Override
            public void processStarted(RunContentDescriptor descriptor) {
            }
        };
    }

    /**
     * Looks only at direct children named test of each content root; the first hit returns true,
     * and a module without content roots gives false.
     */
    private static boolean contentRootsContainTestsDir(@NotNull Module module) {
        for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
            if (null != root.findChild("test")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses isEmptyOrSpaces, so a whitespace-only working directory is replaced too, while
     * getDirToRefresh treats whitespace as a set directory. The root path is stored in platform
     * form, so a forward-slash path gets backslashes on Windows.
     */
    static void ensureWorkingDirectory(Module module, SporkServerRunConfiguration runConf) {
        if (StringUtil.isEmptyOrSpaces(runConf.getWorkingDirectory())) {
            VirtualFile rootDir = findRootDirectory(module);
            if (rootDir != null) {
                runConf.setWorkingDirectory(FileUtil.toSystemDependentName(rootDir.getPath()));
            }
        }
    }

    /**
     * Prefers the Rails application root when the module is a Rails app, otherwise the first
     * content root; a null module yields null.
     */
    @Nullable
    private static VirtualFile findRootDirectory(@Nullable Module module) {
        if (module != null) {
            final RailsApp railsApp = RailsApp.fromModule(module);
            if (railsApp != null) {
                return railsApp.getRailsApplicationRoot();
            } else {
                return RModuleUtil.getInstance().getFirstContentRoot(module);
            }
        }
        return null;
    }

    /**
     * Scans every spork server configuration in the project and returns the first whose framework,
     * generated name and module all match. The cast assumes each configuration of this type is a
     * SporkServerRunConfiguration.
     */
    @Nullable
    public static RunnerAndConfigurationSettings findExistingSporkRunConfFor(@NotNull Module module,
                                                                             @NotNull SupportedTestFramework testFramework) {
        final List<RunnerAndConfigurationSettings> allCreatedSporkServerRunConfs =
                RunManagerEx.getInstanceEx(module.getProject()).getConfigurationSettingsList(SporkServerRunConfigurationType.getInstance());
        for (RunnerAndConfigurationSettings runConf : allCreatedSporkServerRunConfs) {
            final SporkServerRunConfiguration sporkConf = (SporkServerRunConfiguration) runConf.getConfiguration();
            if (sporkConf.getTestFramework() == testFramework) {
                final String generatedName = sporkConf.getName();
                if (getDefaultSporkServerConfName(testFramework, module).equals(generatedName) &&
                        module.equals(sporkConf.getModule())) {
                    return runConf;
                }
            }
        }
        return null;
    }

    /**
     * Combines the framework's presentable name and the module name through a bundle message; the
     * result is both given to new configurations and matched when searching for existing ones.
     */
    public static String getDefaultSporkServerConfName(@NotNull SupportedTestFramework testFramework, @NotNull Module module) {
        return RBundle.message("spork.run.drb_server.run.conf.name", testFramework.getPresentableName(), module.getName());
    }

    /**
     * Returns the spork executable only when its path is known and names an existing regular file.
     * A missing file, a directory at that path or a SecurityException from the checks gives null.
     */
    @Nullable
    private static File getSporkServerScript(@NotNull Module module) {
        String scriptPath = PreLoadUtil.getSporkExecutablePath(module);
        if (scriptPath == null) {
            return null;
        }
        File file = new File(scriptPath);
        try {
            if (file.exists() && file.isFile()) {
                return file;
            } else {
                return null;
            }
        } catch (SecurityException e) {
            return null;
        }
    }

    /*
    * Custom dialog allows user to change/confirm frequently used params.
    */

    private static class SporkLaunchOptionsDialog extends DialogWrapper {

        private SporkServerLaunchSettings launchSettings;
        private final Module module;

        /**
         * init calls createCenterPanel, so launchSettings is set once the constructor returns; the
         * getters below assert this.
         */
        protected SporkLaunchOptionsDialog(Module module) {
            super(module.getProject(), true);
            this.module = module;
            setTitle(RBundle.message("spork.run.settings.title"));
            init();
        }

        /**
         * Reads the framework from the panel; meant to be called after the dialog is closed with
         * OK.
         */
        @NotNull
        public SupportedTestFramework getSelectedFramework() {
            assert launchSettings != null;
            return launchSettings.getSelectedFramework();
        }

        public boolean shouldPerformBootstrap() {
            assert launchSettings != null;
            return launchSettings.performBootstrap();
        }

        @Nullable
        @Override
        protected JComponent createCenterPanel() {
            launchSettings = new SporkServerLaunchSettings(module);
            return launchSettings.getContentPane();
        }

        /**
         * Offers only OK and Cancel, with the OK button relabelled from a bundle message.
         */
        @Override
        protected
        @NotNull
        Action[] createActions() {
            setOKButtonText(RBundle.message("spork.run.settings.button.ok.caption"));
            return new Action[] {getOKAction(), getCancelAction()};
        }

        /**
         * Initial focus goes to the component chosen by the launch settings panel.
         */
        @Override
        public JComponent getPreferredFocusedComponent() {
            assert launchSettings != null;
            return launchSettings.getPreferredFocusedComponent();
        }
    }

}
