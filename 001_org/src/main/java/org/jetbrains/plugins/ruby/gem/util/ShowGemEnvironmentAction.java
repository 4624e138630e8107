/*
 * Shows a dialog with the output of `gem environment` for the Ruby SDK of the module in the
 * current context, followed by a block of IDE, OS, Java, SDK, load path, gem path and per-module
 * gem details. update enables the action only when the context yields a module whose Ruby SDK
 * GemManager has registered, and actionPerformed relies on that when it asserts the module and SDK
 * are non-null. The details block is built on the invoking thread before the gem command runs in a
 * Task.Backgroundable. The dialog is then posted back to the UI thread with invokeLater.
 */
package org.jetbrains.plugins.ruby.gem.util;

import com.intellij.CommonBundle;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PlatformUtils;
import com.intellij.util.SystemProperties;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.rvm.RVMSupportUtil;

public class ShowGemEnvironmentAction extends AnAction implements DumbAware {
  public void update(@NotNull AnActionEvent e) {
    DataContext dataContext = e.getDataContext();
    final Module module = RModuleUtil.getInstance().getModule(dataContext);
    final Sdk sdk = module != null ? RModuleUtil.getInstance().findRubySdkForModule(module) : null;
    // Disabled when there is no module, the module has no Ruby SDK, or GemManager does not know
    // the SDK.
    final boolean enabled = sdk != null && GemManager.getInstance().isRegistered(sdk);

    e.getPresentation().setEnabled(enabled);
    // Always shown in RubyMine, even when disabled
    e.getPresentation().setVisible(enabled || PlatformUtils.isRubyMine());
  }

  public void actionPerformed(@NotNull AnActionEvent e) {
    DataContext dataContext = e.getDataContext();
    final Module module = RModuleUtil.getInstance().getModule(dataContext);

    // Shouldn't be null, otherwise action shouldn't be enabled
    assert module != null;

    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);

    // Shouldn't be null, otherwise action shouldn't be enabled
    assert sdk != null;

    // Built before the task starts, so it runs on the invoking thread; the final local is captured
    // by the dialog Runnable below.
    final String rubyMineEnvironmentInfo =
        collectRMGemsEnvironment(sdk, module);

    final Project project = module.getProject();

    final Task.Backgroundable task = new Task.Backgroundable(project, "Running 'gem environment' command...") {
      public void run(@NotNull final ProgressIndicator indicator) {
        // A null result is treated as a failed command and leads to the error dialog instead of
        // the output dialog.
        String output = GemRunner.environment(module, sdk, null);

        // Drops the header line (LF or CRLF), turns four-space-dash bullets into two-space
        // indents, then strips remaining two-space-dash prefixes; e.g. "    - /usr/lib/gems"
        // becomes "  /usr/lib/gems" and "  - RUBY VERSION: x" becomes "RUBY VERSION: x".
        final String processedOutput = output != null ?
            output.replaceAll("RubyGems Environment:(\r)?\n", "").
                replace("    - ", "  ").
                 // trim leading dash in env output
                replace("  - ", ""):
            null;

        // run executes off the UI thread, and dialogs must be shown on it, so the result is handed
        // over with invokeLater.
        ApplicationManager.getApplication().invokeLater(
            new Runnable() {
              public void run() {
                if (null != processedOutput) {
                  // The details block is appended after the cleaned command output; its leading
                  // newline and dashed rule separate the two parts.
                  Messages.showDialog(project,
                      "",
                      "RubyGems Environment",
                      processedOutput + rubyMineEnvironmentInfo,
                      new String[]{CommonBundle.getOkButtonText()}, 0, 0, null);
                } else {
                  Messages.showErrorDialog("Error running 'gem environment'",
                      "RubyGems Environment");
                }
              }
            }
        );
      }
    };
    ProgressManager.getInstance().run(task);
  }

  /**
   * Builds a plain-text report of "Label: value" lines, each ending in a newline, with a leading
   * newline and dashed rule so it reads as a separate section when appended to the gem output.
   */
  private
  static String collectRMGemsEnvironment(@NotNull final Sdk sdk, @NotNull final Module module) {
    final StringBuilder rmInfoBuilder = new StringBuilder();
    rmInfoBuilder.append('\n').append("----------------------").append('\n');
    final String path = sdk.getHomePath();
    final ApplicationInfoEx appInfo = ApplicationInfoEx.getInstanceEx();

    rmInfoBuilder.append("IDE: ").append(appInfo.getFullApplicationName()).append(", build #").append(appInfo.getBuild().asString()).append('\n');
    rmInfoBuilder.append("OS: ").append(System.getProperty("os.name")).append(' ').append(SystemInfo.OS_VERSION).append('[').append(SystemInfo.OS_ARCH).append(']').append('\n');
    rmInfoBuilder.append("Java: ").append(SystemInfo.JAVA_RUNTIME_VERSION).append('\n');
    rmInfoBuilder.append("RubyMine SDK Environment:").append('\n');
    rmInfoBuilder.append("Sdk: ").append(sdk.getName()).append('\n');
    rmInfoBuilder.append("Sdk Version: ").append(sdk.getVersionString()).append('\n');
    rmInfoBuilder.append("Ruby Interpreter: ").append(path).append('\n');
    rmInfoBuilder.append("RVM Sdk: ");
    if (RVMSupportUtil.isRVMInterpreter(sdk)) {
      rmInfoBuilder.append("yes, gemset:").append(RVMSupportUtil.getGemsetPresentableName(sdk)).append('\n');
    }
    else {
      rmInfoBuilder.append("no").append('\n');
    }

    // RVM home is reported only on Unix, and shows "[n/a]" when the SDK is not an RVM SDK.
    if (SystemInfo.isUnix) {
      final RubySdkAdditionalData data = RubySdkUtil.getRubySdkAdditionalData(sdk);
      final String rvmHome = data.isRVMSdk() ? data.getRvmSettings().getRvmHomePath() : null;

      rmInfoBuilder.append("RVM Home: ").append(rvmHome == null ? "[n/a]" : rvmHome).append("\n");
    }

    rmInfoBuilder.append("Sdk Language Level: ").append(RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk).getShortName()).append('\n');

    rmInfoBuilder.append("Sdk Load Path:").append('\n');
    final VirtualFile[] sdkRoots = RubySdkUtil.getSdkRoots(sdk);
    // An empty list prints "<empty>" so the heading is not left bare; otherwise each root is
    // indented five spaces.
    if (sdkRoots.length == 0) {
      rmInfoBuilder.append("<empty>").append('\n');
    }
    else {
      for (VirtualFile sdkRoot : sdkRoots) {
        rmInfoBuilder.append("     ").append(toDisplayPath(sdkRoot.getPath())).append('\n');
      }
    }

    rmInfoBuilder.append("Sdk Gem paths: ").append('\n');
    // The collection is untyped and each entry is cast to String below, so it must hold path or
    // URL strings.
    final Collection gemsDirs = GemManager.getInstance().getGemRootUrlsForSDK(sdk);
    if (gemsDirs.size() == 0) {
      rmInfoBuilder.append("<empty>").append('\n');
    } else {
      for (Object dir : gemsDirs) {
        rmInfoBuilder.append("     ").append(toDisplayPath((String)dir)).append('\n');
      }
    }

    rmInfoBuilder.append("Gems used for '").append(module.getName()).
        append("':").
        append('\n');
    // Each gem takes two lines: its name and version, then its path indented nine spaces.
    for (GemInfo gemInfo : GemManager.getAllGems(module)) {
      final String gemPath = gemInfo.getUrl();

      rmInfoBuilder.append("     ").append(gemInfo.getName()).
          append(" (").append(gemInfo.getVersion()).
          append(")\n         ").append(toDisplayPath(gemPath)).
          append("\n");
    }

    return rmInfoBuilder.toString();
  }

  // Strips the file:// prefix and shortens the user home directory to "~"
  private static String toDisplayPath(final String gemPath) {
    return gemPath.replace("file://", "").replace(
          SystemProperties.getUserHome(), "~");
  }
}
