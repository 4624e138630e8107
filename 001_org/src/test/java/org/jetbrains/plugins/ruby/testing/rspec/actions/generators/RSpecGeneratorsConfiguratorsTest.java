/*
 * Starts the IDE on an empty folder and checks which generator names SimpleGeneratorAction hides
 * for the project's first module. The RSpec generators in both naming styles and the rspec install
 * generator are hidden, while plain and test_unit generators stay visible.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.generators;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class RSpecGeneratorsConfiguratorsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;

  @After
  public void tearDown() {
    // launcher stays null if Launcher.start throws, hence the check; only the application is
    // disposed here.
    if (launcher != null) launcher.getApplication().dispose();
  }

  @Test
  public void rspecGeneratorsAreHiddenWithoutRSpecRails() throws Exception {
    launcher = Launcher.start(folder.getRoot());
    final Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    // 2.x: rspec:* needs rspec-rails; 1.x: rspec_model likewise; install: no Rails application home
    assertTrue(new SimpleGeneratorAction("rspec:model").isHidden(module));
    assertTrue(new SimpleGeneratorAction("rspec_model").isHidden(module));
    assertTrue(new SimpleGeneratorAction("rspec").isHidden(module));
    // Within the same module, model and test_unit:model stay visible.
    assertFalse(new SimpleGeneratorAction("model").isHidden(module));
    assertFalse(new SimpleGeneratorAction("test_unit:model").isHidden(module));
  }
}
