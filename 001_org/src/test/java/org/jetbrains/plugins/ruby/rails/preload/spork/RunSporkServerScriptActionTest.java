/*
 * Gives the only module a Ruby SDK, finds the registered RunSporkServerScriptAction and drives
 * update and actionPerformed through a hand-built DataContext. Without the spork gem the action
 * stays enabled but adds no Spork run configuration. The test then creates an RSpec configuration
 * under the default name and checks that findExistingSporkRunConfFor finds it by module and test
 * framework. The launcher is disposed in tearDown, so it is released even when an assertion fails.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork;

import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.idea.Launcher;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;
import org.jetbrains.plugins.ruby.rails.preload.spork.run.SporkServerRunConfiguration;
import org.jetbrains.plugins.ruby.rails.preload.spork.run.SporkServerRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class RunSporkServerScriptActionTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  /**
   * Started by the test and disposed in tearDown.
   */
  private Launcher launcher;

  @After
  public void tearDown() {
    launcher.getApplication().dispose();
  }

  /**
   * The test fails if it runs past 60 seconds.
   */
  @Test(timeout = 60000)
  public void withoutTheSporkGemNothingRunsAndTheDefaultConfigurationIsFound() throws Exception {
    launcher = Launcher.start(folder.getRoot());
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    ((ModuleRootManagerImpl)ModuleRootManager.getInstance(module))
      .setSdk(new ProjectJdkImpl("ruby-spork", RubySdkType.getInstance(), RubySdkType.getInstance().suggestHomePath(), null));
    // get() throws NoSuchElementException if no registered action is a RunSporkServerScriptAction.
    RunSporkServerScriptAction action = (RunSporkServerScriptAction)launcher.getApplication().getExtensions("actions").stream()
      .filter(a -> a instanceof RunSporkServerScriptAction).findFirst().get();
    // Answers the module for the MODULE key, the project for the PROJECT key and null for every
    // other id.
    DataContext context = id -> LangDataKeys.MODULE.getName().equals(id) ? module
                                : CommonDataKeys.PROJECT.getName().equals(id) ? launcher.getProject() : null;
    // A copy of the template presentation is used, so update changes the event's presentation and
    // not the action's template.
    AnActionEvent event = new AnActionEvent(context, action.getTemplatePresentation().copy(), "test");
    action.update(event);
    assertTrue(event.getPresentation().isEnabled());
    action.actionPerformed(event);
    RunManagerEx runManager = RunManagerEx.getInstanceEx(launcher.getProject());
    // No configuration of the Spork type exists after actionPerformed.
    assertTrue(runManager.getConfigurationSettingsList(SporkServerRunConfigurationType.getInstance()).isEmpty());

    // Named by the default naming for RSpec and this module, using the type's first factory.
    RunnerAndConfigurationSettings settings = runManager.createRunConfiguration(
      RunSporkServerScriptAction.getDefaultSporkServerConfName(SupportedTestFramework.RSPEC, module),
      SporkServerRunConfigurationType.getInstance().getConfigurationFactories()[0]);
    SporkServerRunConfiguration configuration = (SporkServerRunConfiguration)settings.getConfiguration();
    configuration.setTestFramework(SupportedTestFramework.RSPEC);
    configuration.setModule(module);
    runManager.addConfiguration(settings, true);
    // The lookup must return the very settings object that was added.
    assertSame(settings, RunSporkServerScriptAction.findExistingSporkRunConfFor(module, SupportedTestFramework.RSPEC));
    // The same module with Test::Unit finds nothing, so the framework is part of the match.
    assertNull(RunSporkServerScriptAction.findExistingSporkRunConfFor(module, SupportedTestFramework.TEST_UNIT));
  }
}
