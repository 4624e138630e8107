/*
 * Shows warning balloons in the deployment tool window when a project opens. First comes a
 * one-time platform warning, then a warning if the project's default deployment server is missing
 * or fails quick validation. The default-server balloon has a link that opens the deployment
 * settings, and the platform warning's link opens a web page. Only projectOpened does work; the
 * other lifecycle methods are empty.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.ide.BrowserUtil;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.DeploymentNotifier;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurable;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class DeploymentNotificationsComponent implements ProjectComponent {
  /**
   * Key in the application-wide properties store. Once it holds either value, the platform check
   * is skipped for every later project.
   */
  @NonNls private static final String WARNING_DISPLAYED_PROPERTY = "DeploymentNotificationsComponent.WarnDisplayed.Java7&Windows7FTPIssue";
  private final Project myProject;

  public DeploymentNotificationsComponent(Project project) {
    myProject = project;
  }

  @Override
  public void projectOpened() {
    warnAboutWindowsAndJavaBug(myProject);

    PublishConfig config = PublishConfig.getInstance(myProject);
    Pair<String, String> idAndName = config.getDefaultServerIdAndName();
    StringBuilder message = new StringBuilder();
    // Settings page index used when the balloon's link is clicked. It is final so the anonymous
    // listener can capture it.
    final int page = 0;
    // Without a default server id there is nothing to check, the message stays empty and no
    // balloon is shown.
    if (idAndName.first != null) {
      WebServerConfig config1 = WebServersConfigManager.getInstance(myProject).findServer(idAndName.first);
      if (config1 == null) {
        // The stored name is shown because the id no longer resolves to a configured server.
        message.append(WDBundle.message("default.server.not.exists", idAndName.second));
      }
      else {
        String error = config1.validateFast();
        if (error != null) {
          message.append(WDBundle.message("default.server.invalid", idAndName.second, error));
        }
      }
    }

    // An empty message means the default server exists and passed validation, or no default is
    // set.
    if (message.length() == 0) {
      return;
    }

    message.append("\n").append(WDBundle.message("review.deployment.config"));
    NotificationListener listener = new NotificationListener() {
      public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
        // Only a click opens the settings; hover enter and exit events are ignored.
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          DeploymentConfigurable.show(null, false, myProject, page);
        }
      }
    };
    DeploymentNotifier.notifyWithBalloon(null, message.toString(), NotificationType.WARNING, listener, myProject,
                                         FileTransferToolWindow.ID_PROVIDER);
  }

  private static void warnAboutWindowsAndJavaBug(final Project project) {
    final PropertiesComponent properties = PropertiesComponent.getInstance();
    if (properties.isValueSet(WARNING_DISPLAYED_PROPERTY)) return;

    // True only on Java 1.7 or newer running on Windows 7 itself, since Windows 8 and later are
    // excluded.
    final boolean needToShow = SystemInfo.isJavaVersionAtLeast("1.7") && SystemInfo.isWin7OrNewer && !SystemInfo.isWin8OrNewer;

    if (needToShow) {
      String message = WDBundle.message("win.7.and.java.7.firewall.issue.description");
      NotificationListener listener = new NotificationListener() {
        public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
          if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            BrowserUtil.browse("https://youtrack.jetbrains.com/issue/WI-17206");
          }
        }
      };
      DeploymentNotifier.notifyWithBalloon(null, message, NotificationType.WARNING, listener, project, FileTransferToolWindow.ID_PROVIDER);
      // Marking the key after showing keeps the balloon from appearing again in any project.
      properties.setValue(WARNING_DISPLAYED_PROPERTY, "true");
    } else {
      // Storing false still sets the key, so the environment is evaluated only once rather than at
      // every project open.
      properties.setValue(WARNING_DISPLAYED_PROPERTY, "false");
    }
  }

  /**
   * Nothing to release here, since the component holds only the project reference.
   */
  @Override
  public void projectClosed() {
  }

  @NotNull
  @Override
  public String getComponentName() {
    // The fully qualified class name serves as a unique component name.
    return DeploymentNotificationsComponent.class.getName();
  }

  @Override
  public void initComponent() {
  }

  @Override
  public void disposeComponent() {
  }
}
