/*
 * Checks that the gem commands cache turns the files of an SDK's gems bin folder into commands,
 * and that an SDK without Ruby data gets null.
 */
package org.jetbrains.plugins.ruby.command.run.cache;

import com.intellij.idea.Launcher;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Set;

import static org.junit.Assert.*;

public class GemCommandsCacheTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void listsCommandsOfTheGemsBinFolder() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    File bin = folder.newFolder("bin");
    // Two files that differ only by the .bat suffix must count as one command, rspec.
    new File(bin, "rspec").createNewFile();
    new File(bin, "rspec.bat").createNewFile();
    RubySdkType type = RubySdkType.getInstance();
    ProjectJdkImpl sdk = new ProjectJdkImpl("ruby", type, type.suggestHomePath(), null);
    // Additional data is attached first, then the gems bin folder is pointed at the temporary bin.
    sdk.setSdkAdditionalData(new RubySdkAdditionalData(sdk.getHomePath()));
    type.setGemsBinDirectory(sdk, bin.getPath());
    Set<GemCommand> commands = GemCommandsCache.getInstance().getGemCommands(sdk);
    assertEquals(1, commands.size());
    assertTrue(commands.contains(new GemCommand("rspec")));
    // An SDK with no type, home or additional data yields null, not an empty set.
    assertNull(GemCommandsCache.getInstance().getGemCommands(new ProjectJdkImpl("other", null, null, null)));
    launcher.getApplication().dispose();
  }
}
