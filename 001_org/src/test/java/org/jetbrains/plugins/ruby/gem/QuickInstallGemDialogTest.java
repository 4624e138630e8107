/*
 * Checks the default state of the quick gem install dialog for a given gem and a list of versions
 * offered. It covers the title, which version is preselected, the defaults of the two install
 * options and that a content panel is built.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.idea.Launcher;
import org.jetbrains.plugins.ruby.gem.gem.actions.QuickInstallGemDialog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Arrays;

import static org.junit.Assert.*;

public class QuickInstallGemDialogTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void offersGivenVersionsAndInstallsDependencies() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    // The first version in the list is the one expected to be preselected.
    QuickInstallGemDialog dialog = new QuickInstallGemDialog(launcher.getProject(), new GemInfo("rake", "13.0.6", null), Arrays.asList("13.0.6", "12.3.3"));
    assertEquals("Install rake gem", dialog.getTitle());
    assertEquals("13.0.6", dialog.getVersion());
    // By default dependencies are installed and documentation is not generated.
    assertTrue(dialog.installDependencies());
    assertFalse(dialog.generateDocs());
    assertNotNull(dialog.getContentPanel());
    // Not in a finally block, so a failed assertion leaves the application undisposed.
    launcher.getApplication().dispose();
  }
}
