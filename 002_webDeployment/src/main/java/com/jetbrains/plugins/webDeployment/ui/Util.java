/*
 * Passes the message to DeploymentNotifier as an ERROR balloon for the project, with the tool
 * window id supplied by a lambda.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class Util {
  private Util() {
  }

  public static void showBalloonError(@NotNull Project project, @NotNull String toolWindowId, @NotNull String message) {
    DeploymentNotifier.notifyWithBalloon(null, message, NotificationType.ERROR, null, project, () -> toolWindowId);
  }
}
