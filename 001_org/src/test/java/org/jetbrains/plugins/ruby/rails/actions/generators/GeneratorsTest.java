package org.jetbrains.plugins.ruby.rails.actions.generators;

import com.intellij.idea.Launcher;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.GeneratorsActionGroup;
import org.jetbrains.plugins.ruby.rails.actions.generators.ReloadGeneratorsAction;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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
    final DataContext context = id -> LangDataKeys.MODULE.getName().equals(id) ? module : null;
    assertTrue(group.getChildren(context, false)[0] instanceof ReloadGeneratorsAction);

    final GeneratorsModuleCache cache = GeneratorsModuleCache.getInstance(module);
    cache.setGenerators(GeneratorsModuleCache.parseGenerators(
      "Usage: rails generate GENERATOR [args] [options]\n\nGeneral options:\n  -h, [--help]  # Print help\n\n" +
      "Please choose a generator below.\n\nRails:\n  controller\n  model\n\nActiveRecord:\n  active_record:migration\n"));
    final List<String> names = new ArrayList<String>();
    for (AnAction child : group.getChildren(context, false)) {
      names.add(child instanceof Separator ? "-" : child instanceof ReloadGeneratorsAction ? "reload" : child.getTemplatePresentation().getText());
    }
    assertEquals(Arrays.asList("controller", "model", "active_record:migration", "-", "reload"), names);
    assertSame(cache.getGenerators().get(1), ActionManager.getInstance().getAction(GeneratorsModuleCache.getActionId("model")));
  }
}
