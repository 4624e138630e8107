/*
 * Shows a modal dialog for entering a rake task command and returns that command. showDialog
 * builds the dialog, and init() makes DialogWrapper call createCenterPanel, which creates the
 * settings panel seeded with the initial command. After show(), the result is the panel's trimmed
 * text on OK, or null otherwise. dispose() releases the panel after the dialog.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

public class RakeBeforeRunSettingsDialog extends DialogWrapper {

    private final @NotNull Project project;
    private final @Nullable Module module;
    private final @Nullable String initialCommand;
    private RakeBeforeRunSettingsPanel settingsPanel;


    protected RakeBeforeRunSettingsDialog(@NotNull Project project, @Nullable Module module, @Nullable String initialCommand) {
        super(project);
        this.project = project;
        this.module = module;
        this.initialCommand = initialCommand;
        setTitle(RBundle.message("run.configuration.before.run.rake.settings.dialog.title"));
        // settingsPanel is assigned only inside createCenterPanel, which this call triggers, so
        // getPreferredFocusedComponent and showDialog depend on init() having run.
        init();
    }


    protected JComponent createCenterPanel() {
        settingsPanel = new RakeBeforeRunSettingsPanel(project, module, initialCommand);
        return settingsPanel.getContentPane();
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
        return settingsPanel.getPreferredFocusedComponent();
    }


    protected void dispose() {
        super.dispose();
        Disposer.dispose(settingsPanel);
    }

    public static @Nullable String showDialog(@NotNull Project project, @Nullable Module module, @Nullable String initialCommand) {
        Application application = ApplicationManager.getApplication();
        // No window can be shown in these modes, so the caller gets null, the same value as for a
        // cancelled dialog.
        if (application.isUnitTestMode() || application.isHeadlessEnvironment())
            return null;
        RakeBeforeRunSettingsDialog dialog = new RakeBeforeRunSettingsDialog(project, module, initialCommand);
        dialog.show();
        // Cancel or closing the window yields null; OK yields the trimmed text, which can be an
        // empty string.
        return dialog.getExitCode() == OK_EXIT_CODE ? dialog.settingsPanel.getTaskFullCmd() : null;
    }
}
