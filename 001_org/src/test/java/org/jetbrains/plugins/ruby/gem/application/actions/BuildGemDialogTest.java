/*
 * Checks the build gem dialog for a module and the gem command "build". It covers the dialog's
 * title and that text typed into its focused field comes back as the additional command arguments.
 */
package org.jetbrains.plugins.ruby.gem.application.actions;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.JTextField;

import static org.junit.Assert.assertEquals;

public class BuildGemDialogTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void asksForArgumentsOfTheGemCommand() throws Exception {
    // The project is opened from a folder named "demo".
    Launcher launcher = Launcher.start(folder.newFolder("demo"));
    try {
      Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
      BuildGemDialog dialog = new BuildGemDialog(module, "build");
      // The title holds "Demo" for this module and the command "build".
      assertEquals("Build Gem of Demo", dialog.getTitle());
      ((JTextField)dialog.getPreferredFocusedComponent()).setText("--strict");
      // The preferred focused component is the arguments field, and its text is returned
      // unchanged.
      assertEquals("--strict", dialog.getAdditionalArguments());
    }
    finally {
      launcher.getApplication().dispose();
    }
  }
}
