/*
 * Builds two scaffold generator panels for a module with a Rails facet and a single test
 * environment. Both are seeded from one GeneratorOptions object with three flags set. The scaffold
 * panel trims the typed text and appends all three flags. The rspec_scaffold panel keeps only
 * --quiet. Saving the rspec panel writes the environment back into the shared options without
 * clearing MODEL_SKIP_TIMESTAMPS.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators.actions.special;

import com.intellij.facet.FacetManager;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorOptions;
import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.JTextField;
import java.io.File;

import static org.junit.Assert.*;

public class GenerateScaffoldPanelTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void argumentsFollowOptionsAndRSpecScaffoldIgnoresUnsupportedOnes() throws Exception {
    assertTrue(new File(folder.getRoot(), "config/environments").mkdirs());
    assertTrue(new File(folder.getRoot(), "config/environments/test.rb").createNewFile());
    Launcher launcher = Launcher.start(folder.getRoot());
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    // The facet has to be added before the panels are built, since they read the environment and
    // options for this module.
    FacetManager.getInstance(module).addFacet(BaseRailsFacet.getFacetType(), "Rails", null);
    GeneratorOptions options = new GeneratorOptions();
    options.MODEL_SKIP_TIMESTAMPS = true;
    options.SCAFFOLD_FORCE_PLURAL = true;
    options.QUIET = true;

    GenerateScaffoldPanel scaffold = new GenerateScaffoldPanel("scaffold", module);
    scaffold.initPanel(options, module);
    ((JTextField)scaffold.getPreferredFocusedComponent()).setText(" Post title:string ");
    // Worked example: " Post title:string " is trimmed, then --skip-timestamps, --force-plural and
    // --quiet follow in that order.
    assertEquals("Post title:string --skip-timestamps --force-plural --quiet", scaffold.getGeneratorArgs());
    // test is the only file under config/environments, so it is the panel's environment.
    assertEquals("test", scaffold.getEnvironment());

    GenerateScaffoldPanel rspecScaffold = new GenerateScaffoldPanel("rspec_scaffold", module);
    rspecScaffold.initPanel(options, module);
    ((JTextField)rspecScaffold.getPreferredFocusedComponent()).setText("Post");
    assertEquals("Post --quiet", rspecScaffold.getGeneratorArgs());
    rspecScaffold.saveSettings(launcher.getProject());
    // The rspec panel left skip-timestamps out of its arguments, yet saving from it must not turn
    // the stored flag off.
    assertTrue(options.MODEL_SKIP_TIMESTAMPS);
    assertEquals("test", options.ENVIRONMENT);
    launcher.getApplication().dispose();
  }
}
