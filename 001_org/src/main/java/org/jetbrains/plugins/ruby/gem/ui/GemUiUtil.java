package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * What the gem actions tell the user.
 */
public class GemUiUtil {
  private GemUiUtil() {
  }

  /**
   * Gems cannot be installed: the module has no Ruby SDK.
   */
  public static void showNoSdkInstallError(@Nullable final Project project) {
    Messages.showErrorDialog(project, RBundle.message("gem.install.error.no.sdk"), RBundle.message("gem.install.error.title"));
  }

  /**
   * The gems (or requirements) that could not be installed, each with why; nothing when all were.
   */
  public static void showInstallErrors(@Nullable final Project project, @NotNull final Map<?, String> errors) {
    if (errors.isEmpty()) return;
    final StringBuilder message = new StringBuilder(RBundle.message("gem.install.error.message"));
    for (Map.Entry<?, String> error : errors.entrySet()) {
      message.append('\n').append(error.getKey()).append(": ").append(error.getValue());
    }
    Messages.showErrorDialog(project, message.toString(), RBundle.message("gem.install.error.title"));
  }
}
