/*
 * Covers the Rails generators menu in two ways. The first test feeds sample "rails generate" help
 * text to the module's generators cache. The action group must then list each parsed generator, a
 * separator and the reload action, and the action manager must hold the model entry under its
 * action id. Before the cache is filled, the group starts with the reload action. The second test
 * registers a test Ruby SDK and runs the model generator from the popup with a name, a field and
 * one checked option. It reads the arguments and RAILS_ENV back from the console. The @After hook
 * disposes the application both tests start.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators;

import com.intellij.idea.Launcher;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.GeneratorsActionGroup;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.ruby.actions.AbstractActionsPopupModel;
import org.jetbrains.plugins.ruby.rails.actions.generators.ReloadGeneratorsAction;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class GeneratorsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;

  @After
  public void tearDown() {
    if (launcher != null) launcher.getApplication().dispose();
  }

  @Test
  public void groupListsTheGeneratorsRailsPrints() throws Exception {
    launcher = Launcher.start(folder.getRoot());
    final Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    final GeneratorsActionGroup group = (GeneratorsActionGroup)launcher.getApplication().getExtensions("actions").stream()
      .filter(a -> a instanceof GeneratorsActionGroup).findFirst().get();
    // The data context exposes only the module, and the group builds its children from that
    // module's cache.
    final DataContext context = id -> LangDataKeys.MODULE.getName().equals(id) ? module : null;
    // With the cache still empty, the first child is the reload action.
    assertTrue(group.getChildren(context, false)[0] instanceof ReloadGeneratorsAction);

    final GeneratorsModuleCache cache = GeneratorsModuleCache.getInstance(module);
    // Worked example: parsing keeps the names under each section after "Please choose a generator
    // below." (controller, model and active_record:migration). It drops the option lines and the
    // section headers.
    cache.setGenerators(GeneratorsModuleCache.parseGenerators(
      "Usage: rails generate GENERATOR [args] [options]\n\nGeneral options:\n  -h, [--help]  # Print help\n\n" +
      "Please choose a generator below.\n\nRails:\n  controller\n  model\n\nActiveRecord:\n  active_record:migration\n"));
    final List<String> names = new ArrayList<String>();
    for (AnAction child : group.getChildren(context, false)) {
      // Each child becomes a short label so the whole menu can be compared as one list.
      names.add(child instanceof Separator ? "-" : child instanceof ReloadGeneratorsAction ? "reload" : child.getTemplatePresentation().getText());
    }
    assertEquals(Arrays.asList("controller", "model", "active_record:migration", "-", "reload"), names);
    // Index 1 is the model generator, which must be the same object the action manager holds under
    // getActionId("model").
    assertSame(cache.getGenerators().get(1), ActionManager.getInstance().getAction(GeneratorsModuleCache.getActionId("model")));
  }

  @Test(timeout = 30000)
  public void popupListsTheGeneratorsAndOneRunsWithThePanelsArguments() throws Exception {
    // script/rails prints its arguments and then RAILS_ENV, so the console shows exactly what the
    // generator passed and in which environment.
    RubyTestHelper.write(folder.getRoot(), "script/rails", "#!/usr/bin/env ruby\nputs ARGV.inspect, ENV['RAILS_ENV']\n");
    // test is the only environment file, and the second output line confirms it is the one the run
    // uses.
    RubyTestHelper.write(folder.getRoot(), "config/environments/test.rb", "");
    launcher = Launcher.start(folder.getRoot());
    final Sdk sdk = RubyTestHelper.addRubySdk(launcher);
    try {
      final Module module = RubyTestHelper.railsModule(launcher);
      GeneratorsModuleCache.getInstance(module).setGenerators(Arrays.asList("controller", "model"));
      final GeneratorsPopupAction action = (GeneratorsPopupAction)ActionManager.getInstance().getAction("RailsGeneratorsPopupAction");
      final AbstractActionsPopupModel popup = action.createModel(launcher.getProject(), module, new JPanel());
      // The popup lists the cache's generators and then a Reload Generators entry.
      assertEquals(Arrays.asList("controller", "model", "Reload Generators"), Arrays.asList(popup.getNames(false)));

      // "mo" is the typed pattern the model entry is looked up with.
      final SimpleGeneratorAction model = (SimpleGeneratorAction)popup.getElementsByName("model", false, "mo")[0];
      final GeneratorPanel panel = model.createPanel(module);
      ((JTextField)panel.getPreferredFocusedComponent()).setText("Post title:string");
      RubyTestHelper.find(panel.getOptionsPanel(), JCheckBox.class, "Skip timestamps").setSelected(true);
      final RunContentDescriptor run = model.run(module, panel);
      run.getProcessHandler().waitFor();
      // Worked example: "Post title:string" is split into two arguments after generate model, and
      // the checkbox adds --skip-timestamps after them.
      assertEquals("[\"generate\", \"model\", \"Post\", \"title:string\", \"--skip-timestamps\"]\ntest\n", RubyTestHelper.consoleText(run));
    }
    finally {
      // Only the SDK is removed here; tearDown disposes the application.
      ProjectJdkTable.getInstance().removeJdk(sdk);
    }
  }
}
