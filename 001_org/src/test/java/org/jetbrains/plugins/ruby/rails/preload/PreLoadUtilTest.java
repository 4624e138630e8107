/*
 * Checks how PreLoadUtil detects two preload servers for the only module. Zeus counts as running
 * once a .zeus.sock file exists in the project root, and DRb once something listens on local port
 * 8989.
 */
package org.jetbrains.plugins.ruby.rails.preload;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.*;

public class PreLoadUtilTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void zeusRunsWhileItsSocketExistsAndSporkWhileItsPortListens() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    // No socket file exists yet in the fresh temporary root.
    assertFalse(PreLoadUtil.PreLoadServer.Zeus.isRunning(module));
    // createNewFile returns true only when the file did not exist before.
    assertTrue(new File(folder.getRoot(), ".zeus.sock").createNewFile());
    assertTrue(PreLoadUtil.PreLoadServer.Zeus.isRunning(module));

    boolean sporkRunning = PreLoadUtil.PreLoadServer.DRb.isRunning(module);
    // If the port already has a listener, DRb already reports running and binding 8989 again would
    // fail, so the socket part is skipped.
    if (!sporkRunning) {
      try (ServerSocket spork = new ServerSocket(8989, 1, InetAddress.getByName("127.0.0.1"))) {
        assertTrue(PreLoadUtil.PreLoadServer.DRb.isRunning(module));
      }
    }
    launcher.getApplication().dispose();
  }
}
