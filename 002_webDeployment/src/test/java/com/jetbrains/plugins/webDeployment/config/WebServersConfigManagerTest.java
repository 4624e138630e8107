/*
 * Tests the server configuration manager across a restart and when servers move between levels.
 * The first test saves an application-level server and a project-level clone with the same id,
 * then restarts the launcher on the same project and config folder. It expects the clash resolved:
 * the project-level copy gets a new id and a suffixed name, is listed first, and the default
 * server setting follows it. The second test moves a project-level server to the other level and
 * back, and expects it listed once with its id and level kept.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.idea.Launcher;
import com.intellij.openapi.project.Project;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;

public class WebServersConfigManagerTest {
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
  public void serversAreSavedAndLoadedAndClashesResolved() throws Exception {
    File projectDir = folder.newFolder("project");
    Launcher launcher = Launcher.start(projectDir);
    Project project = launcher.getProject();
    WebServerConfig app = new WebServerConfig("Prod", folder.newFolder("remote").getPath());
    app.getMappings().add(new DeploymentPathMapping(project.getBasePath(), "/site"));
    WebServersConfigManager.getInstance(project).addServer(app);
    // The clone keeps the id, so the two servers clash on id as well as on name.
    WebServerConfig own = app.clone();
    own.setIsProjectLevel(true);
    WebServersConfigManager.getInstance(project).addServer(own);
    PublishConfig.State state = new PublishConfig.State();
    state.myServerId = app.getId();
    state.myServerName = "Prod";
    PublishConfig.getInstance(project).loadState(state);
    // Disposing both and starting again makes the second half read only what was saved.
    // idea.config.path stays set, so application-level servers are found again.
    project.dispose();
    launcher.getApplication().dispose();

    launcher = Launcher.start(projectDir);
    project = launcher.getProject();
    List<WebServerConfig> servers = WebServersConfigManager.getInstance(project).getServers(false);
    assertEquals(2, servers.size());
    WebServerConfig projectLevel = servers.get(0);
    assertTrue(projectLevel.isProjectLevel());
    assertEquals("Prod (project level)", projectLevel.getName());
    // The renamed project-level copy is the one that gets a new id; the application-level server
    // keeps app's id.
    assertNotEquals(app.getId(), projectLevel.getId());
    assertEquals("Prod", servers.get(1).getName());
    assertEquals(app.getId(), servers.get(1).getId());
    // A path under the mapped base is moved onto /site: base/a/b.txt gives /site/a/b.txt. A
    // sibling folder that shares the base only as a text prefix, base-other, gets null.
    assertEquals("/site/a/b.txt", servers.get(1).getDeployPath(project.getBasePath() + "/a/b.txt"));
    assertNull(servers.get(1).getDeployPath(project.getBasePath() + "-other/b.txt"));
    // The saved default pointed at app's id, yet after loading it names the project-level copy.
    assertEquals(projectLevel.getId(), PublishConfig.getInstance(project).getDefaultServerIdAndName().first);
    assertEquals("Prod (project level)", PublishConfig.getInstance(project).getDefaultServerIdAndName().second);
    project.dispose();
    launcher.getApplication().dispose();
  }

  @Test
  public void serverMovedBetweenLevelsAndBackStaysOnce() throws Exception {
    Launcher launcher = Launcher.start(folder.newFolder("project"));
    WebServersConfigManager manager = WebServersConfigManager.getInstance(launcher.getProject());
    WebServerConfig backup = new WebServerConfig("Backup", folder.newFolder("backup").getPath());
    backup.setIsProjectLevel(true);
    manager.addServer(backup);
    manager.addServer(new WebServerConfig("Prod", folder.newFolder("prod").getPath()));
    // Project-level servers are listed first, so get(0) is Backup; moving it makes it
    // application-level.
    WebServerConfig moved = manager.moveServer(manager.getServers(false).get(0));
    assertFalse(moved.isProjectLevel());
    moved = manager.moveServer(moved);
    List<WebServerConfig> servers = manager.getServers(false);
    // The list's text shows one Backup and one Prod, so moving the server back left no duplicate.
    assertEquals("[Backup, Prod]", servers.toString());
    assertTrue(servers.get(0).isProjectLevel());
    assertEquals(backup.getId(), servers.get(0).getId());
    launcher.getProject().dispose();
    launcher.getApplication().dispose();
  }
}
