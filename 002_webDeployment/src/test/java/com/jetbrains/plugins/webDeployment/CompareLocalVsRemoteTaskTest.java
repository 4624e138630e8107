/*
 * Tests comparing a local project file with its deployed copy, where the server is a plain folder
 * on disk and the project root is mapped to /site. setUp starts the platform with a private config
 * folder and registers the server. It replaces DiffManager so that diffs are recorded into myShown
 * instead of being displayed, and it collects every notification from the message bus. One test
 * drives the compare action end to end and checks the diff's texts and title. The other runs the
 * task directly for a local folder that is a file remotely and for a file missing remotely, and
 * checks both error messages.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.diff.DiffManager;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.idea.Launcher;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.progress.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.actions.CompareWithDeployedAction;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.LocalMappingDiffRoot;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class CompareLocalVsRemoteTaskTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private Launcher myLauncher;
  private WebServerConfig myServer;
  private final List<DiffRequest> myShown = new ArrayList<>();
  private final List<Notification> myNotifications = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    // Set before Launcher.start so the started application keeps its settings inside the temporary
    // folder; tearDown clears it again.
    System.setProperty("idea.config.path", folder.newFolder("config").getPath());
    File projectDir = folder.newFolder("project");
    File remoteDir = folder.newFolder("remote");
    write(new File(projectDir, "index.php"), "local\n");
    // The remote copy starts with a byte order mark. The action test expects "remote\n", so the
    // mark must not reach the diff.
    write(new File(remoteDir, "site/index.php"), "\uFEFFremote\n");
    // lib is a folder locally but a file remotely: the kind clash the second test expects.
    new File(projectDir, "lib").mkdir();
    write(new File(remoteDir, "site/lib"), "a file\n");
    myLauncher = Launcher.start(projectDir);
    myServer = new WebServerConfig("Test", remoteDir.getPath());
    // Maps the project base path to /site, so index.php deploys to remoteDir/site/index.php.
    myServer.getMappings().add(new DeploymentPathMapping(getProject().getBasePath(), "/site"));
    WebServersConfigManager.getInstance(getProject()).addServer(myServer);
    // Registered in the running application's container; from then on the diff shown by the action
    // lands in myShown.
    myLauncher.getApplication().getContainer().registerInstance(DiffManager.class, new DiffManager() {
      @Override
      public void showDiff(Project project, DiffRequest request) {
        myShown.add(request);
      }
    });
    myLauncher.getApplication().getMessageBus().connect().subscribe(Notifications.TOPIC, myNotifications::add);
  }

  @After
  public void tearDown() {
    // Disposes the project before the application, the reverse of creation.
    getProject().dispose();
    myLauncher.getApplication().dispose();
    System.clearProperty("idea.config.path");
  }

  private Project getProject() {
    return myLauncher.getProject();
  }

  private static void write(File file, String text) throws Exception {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
  }

  private boolean compare(String localPath) {
    LocalMappingDiffRoot root = new LocalMappingDiffRoot(getProject().getBaseDir().findFileByRelativePath(localPath), myServer);
    // The anonymous subclass of the task runs on the test thread with a fresh progress indicator.
    // Its boolean result is what the tests assert.
    return new CompareLocalVsRemoteTask(getProject(), "Compare", myServer, FileTransferToolWindow.ID_PROVIDER.compute(), root) {
    }.run(new ProgressIndicatorBase());
  }

  @Test
  public void actionShowsLocalAgainstDeployedContent() throws Exception {
    // Makes myServer the default deployment server before the action runs.
    PublishConfig.State state = new PublishConfig.State();
    state.myServerId = myServer.getId();
    PublishConfig.getInstance(getProject()).loadState(state);
    AnAction action = (AnAction)myLauncher.getApplication().getExtensions("actions").stream()
      .filter(a -> a instanceof CompareWithDeployedAction).findFirst().get();
    VirtualFile file = getProject().getBaseDir().findChild("index.php");
    // The data context answers only VIRTUAL_FILE, with index.php; every other key gets null.
    action.actionPerformed(new AnActionEvent(action.getTemplatePresentation().copy(), getProject(),
                                             id -> id.equals(CommonDataKeys.VIRTUAL_FILE.getName()) ? file : null));
    // The diff may arrive after actionPerformed returns. The loop polls for at most about 2
    // seconds (200 × 10 ms), flushing the Swing event queue each time, and stops as soon as a diff
    // is recorded.
    for (int i = 0; i < 200 && myShown.isEmpty(); i++) {
      Thread.sleep(10);
      EventQueue.invokeAndWait(() -> {});
    }
    assertEquals(1, myShown.size());
    SimpleDiffRequest request = (SimpleDiffRequest)myShown.get(0);
    assertEquals("local\n", request.getContents().get(0).getText());
    assertEquals("remote\n", request.getContents().get(1).getText());
    assertEquals("Deployed: /site/index.php", request.getContentTitles().get(1));
    assertTrue(myNotifications.isEmpty());
  }

  @Test
  public void reportsKindClashAndMissingRemote() throws Exception {
    assertFalse(compare("lib"));
    new File(getProject().getBasePath(), "new.php").createNewFile();
    assertFalse(compare("new.php"));
    // Flushes pending event-queue work so that anything posted there is recorded before the
    // asserts.
    EventQueue.invokeAndWait(() -> {});
    assertTrue(myShown.isEmpty());
    assertEquals(2, myNotifications.size());
    // The notifications arrive in the order of the two compare calls.
    assertEquals("Remote item /site/lib is a file, not a folder", myNotifications.get(0).getContent());
    assertEquals("Remote file /site/new.php does not exist", myNotifications.get(1).getContent());
  }
}
