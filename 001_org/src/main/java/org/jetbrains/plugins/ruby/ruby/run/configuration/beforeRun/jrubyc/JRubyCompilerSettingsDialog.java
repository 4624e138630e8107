/*
 * Shows a modal dialog that edits a JRuby compile task through a settings panel and returns the
 * panel's settings when the user presses OK. The panel's validate hook keeps the OK button enabled
 * only while the target path is empty or an existing directory and the heap size is a positive
 * integer.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun.jrubyc;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.compiler.JRubyCompilerSettings;
import org.jetbrains.plugins.ruby.ruby.compiler.JRubyCompilerSettingsPanel;

public class JRubyCompilerSettingsDialog extends DialogWrapper {
  private JRubyCompilerSettingsPanel settingsPanel;
  private final Project project;
  private JRubyCompileBeforeRunTask task;


  protected JRubyCompilerSettingsDialog(@Nullable Project project, @NotNull JRubyCompileBeforeRunTask task) {
    super(project);
    this.project = project;
    this.task = task;
    setTitle(RBundle.message("run.configuration.before.run.jruby.compiler.execute"));
    // init calls createCenterPanel, so project and task must be assigned before it.
    init();
  }


  @Override
  @Nullable
  protected JComponent createCenterPanel() {

    settingsPanel = new JRubyCompilerSettingsPanel(project, task) {

      @Override
      protected void validate(String targetPath, String heapSize) {
        File targetDir = new File(targetPath);
        // an empty target path is accepted; a non-empty one must be an existing directory
        boolean pathIsOk = StringUtil.isEmpty(targetPath)
            || (targetDir.exists() && targetDir.isDirectory());

        int heapSizeInt;
        try {
          // For example, "512" enables OK, while "0", "-5" and "abc" all become -1 and disable it.
          heapSizeInt = Integer.parseInt(heapSize);
          heapSizeInt = heapSizeInt > 0 ? heapSizeInt : -1; // negative = error
        } catch (NumberFormatException e) {
          heapSizeInt = -1;
        }


        JRubyCompilerSettingsDialog.this.setOKActionEnabled(pathIsOk && heapSizeInt > 0);
      }
    };

    return settingsPanel.getMainPanel();
  }

  @Nullable
  public static JRubyCompilerSettings showDialog(@NotNull Project project, @NotNull JRubyCompileBeforeRunTask task) {
    DialogWrapper dialog;

    Application application = ApplicationManager.getApplication();
    // Tests and headless runs get null without a dialog, which configureTask treats like a cancel.
    if (application.isUnitTestMode() || application.isHeadlessEnvironment()) {
      return null;
    }

    dialog = new JRubyCompilerSettingsDialog(project, task);
    dialog.show();

    if (dialog.getExitCode() == OK_EXIT_CODE) {
      // apply is reached only on OK, so a cancelled dialog gives null and no settings.
      JRubyCompilerSettings settings = ((JRubyCompilerSettingsDialog) dialog).settingsPanel.apply();
      return settings;
    } else {
      return null;
    }
  }
}
