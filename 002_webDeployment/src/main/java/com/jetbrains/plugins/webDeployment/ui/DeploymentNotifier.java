package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeploymentNotifier {
  private DeploymentNotifier() {
  }

  /**
   * Shows a balloon at the tool window whose id the provider gives; that id is the notification's
   * group.
   */
  public static void notifyWithBalloon(@Nullable String title, @NotNull String message, @NotNull NotificationType type,
                                       @Nullable NotificationListener listener, @NotNull Project project,
                                       @NotNull Computable<String> toolWindowIdProvider) {
    new Notification(toolWindowIdProvider.compute(), title, message, type, listener).notify(project);
  }
}
