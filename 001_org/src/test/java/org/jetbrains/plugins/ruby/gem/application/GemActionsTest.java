/*
 * Runs the build and push gem actions end to end on a real Ruby SDK. The helper action() finds
 * each action among the registered actions. The test updates the actions through an event that
 * supplies only the module, first without a gem facet, then with a facet and a gemspec. It then
 * runs two gem builds, one with an output option and one without, and checks the files, exit code
 * and console tabs they leave. After the builds, push becomes enabled and names the built file.
 */
package org.jetbrains.plugins.ruby.gem.application;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.facet.FacetManager;
import com.intellij.idea.Launcher;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.gem.application.actions.BuildGemAction;
import org.jetbrains.plugins.ruby.gem.application.actions.PushGemAction;
import org.jetbrains.plugins.ruby.gem.application.facet.GemFacetType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;

public class GemActionsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Returns the first registered action of the class, or fails with the class in the message.
   */
  private static <T> T action(Launcher launcher, Class<T> aClass) {
    for (Object action : launcher.getApplication().getExtensions("actions")) if (aClass.isInstance(action)) return aClass.cast(action);
    throw new AssertionError(aClass);
  }

  /**
   * Real gem processes run here, so the timeout bounds the whole test.
   */
  @Test(timeout = 60000)
  public void buildGemBuildsFromGemspecAndEnablesPush() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    // Uses the first module of the project opened from the temporary folder.
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    ModuleRootModificationUtil.setModuleSdk(module, new ProjectJdkImpl("ruby", RubySdkType.getInstance(), RubySdkType.getInstance().suggestHomePath(), null));
    BuildGemAction build = action(launcher, BuildGemAction.class);
    PushGemAction push = action(launcher, PushGemAction.class);
    // The data context answers only the module key and returns null for any other data id.
    AnActionEvent event = new AnActionEvent(id -> LangDataKeys.MODULE.getName().equals(id) ? module : null, new Presentation(), "");
    build.update(event);
    // With no gem facet on the module, the build action is hidden.
    assertFalse(event.getPresentation().isVisible());

    FacetManager.getInstance(module).addFacet(GemFacetType.getInstance(), "Gem", null);
    // The gemspec sets name demo and version 0.1.0, which fixes the default output file name.
    Files.writeString(new File(folder.getRoot(), "demo.gemspec").toPath(),
      "Gem::Specification.new do |s|\n s.name = 'demo'\n s.version = '0.1.0'\n s.summary = 'Demo'\n s.authors = ['A']\n s.files = []\nend\n");
    build.update(event);
    assertTrue(event.getPresentation().isEnabled());
    push.update(event);
    // Nothing has been built yet, so push stays disabled while build is enabled.
    assertFalse(event.getPresentation().isEnabled());

    // The extra arguments go to the build, so "--output other.gem" writes other.gem in the module
    // folder.
    ProcessHandler handler = build.run(module, GemApp.fromModule(module), "--output other.gem");
    // waitFor blocks until the process ends, so the files can be checked right after.
    handler.waitFor();
    assertTrue(new File(folder.getRoot(), "other.gem").isFile());
    handler = build.run(module, GemApp.fromModule(module));
    handler.waitFor();
    assertEquals(Integer.valueOf(0), handler.getExitCode());
    // Worked example: name demo and version 0.1.0 give the default file "demo-0.1.0.gem".
    assertTrue(new File(folder.getRoot(), "demo-0.1.0.gem").isFile());
    // each run's output is shown in a tab of its own
    List<RunContentDescriptor> runs = RunContentManager.getInstance(launcher.getProject()).getAllDescriptors();
    assertEquals(2, runs.size());
    // The second tab belongs to the run without extra arguments, and its console names the built
    // file.
    assertTrue(RubyTestHelper.consoleText(runs.get(1)).contains("demo-0.1.0.gem"));
    push.update(event);
    assertTrue(event.getPresentation().isEnabled());
    // Push now takes the file that the default build produced.
    assertEquals("demo-0.1.0.gem", push.getFileName(GemApp.fromModule(module)));
    launcher.getApplication().dispose();
  }
}
