/*
 * Checks the startup warnings about the default deployment server. The project's deployment.xml
 * names default server s1 "Staging" while no such server exists, so the first projectOpened call
 * must warn that it does not exist. A server with that id is then added whose root folder is
 * missing on disk, so the second call must warn that it is not valid and must carry a listener.
 * The config path property keeps the application settings in a temporary folder for each test.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.idea.Launcher;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class DeploymentNotificationsComponentTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void setUp() throws Exception {
    System.setProperty("idea.config.path", folder.newFolder("config").getPath());
  }

  @After
  public void tearDown() {
    System.clearProperty("idea.config.path");
  }

  @Test
  public void warnsAboutMissingOrInvalidDefaultServer() throws Exception {
    File projectDir = folder.newFolder("project");
    new File(projectDir, ".idea").mkdir();
    Files.write(new File(projectDir, ".idea/deployment.xml").toPath(),
                "<project><component name=\"PublishConfigData\" serverId=\"s1\" serverName=\"Staging\"/></project>".getBytes("UTF-8"));
    Launcher launcher = Launcher.start(projectDir);
    Project project = launcher.getProject();
    // The flag is already set right after Launcher.start, before either projectOpened call made
    // here.
    assertTrue(PropertiesComponent.getInstance().isValueSet("DeploymentNotificationsComponent.WarnDisplayed.Java7&Windows7FTPIssue"));
    List<Notification> shown = new ArrayList<>();
    // Subscribed only now, so nothing sent during startup is counted. Exactly two notifications
    // must come from the two calls below.
    launcher.getApplication().getMessageBus().connect().subscribe(Notifications.TOPIC, shown::add);
    DeploymentNotificationsComponent component = project.getComponent(DeploymentNotificationsComponent.class);

    component.projectOpened();
    WebServerConfig server = new WebServerConfig("Staging", new File(folder.getRoot(), "missing").getPath());
    server.setId("s1");
    WebServersConfigManager.getInstance(project).addServer(server);
    component.projectOpened();

    assertEquals(2, shown.size());
    assertEquals(NotificationType.WARNING, shown.get(0).getType());
    assertTrue(shown.get(0).getContent(), shown.get(0).getContent().startsWith("Default deployment server 'Staging' does not exist."));
    assertTrue(shown.get(1).getContent(), shown.get(1).getContent().startsWith("Default deployment server 'Staging' is not valid: Root folder "));
    // Only the invalid-server warning is checked for a listener.
    assertNotNull(shown.get(1).getListener());
    project.dispose();
    launcher.getApplication().dispose();
  }
}
