package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import org.jdom.Element;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.*;

public class RubyRunConfigurationTypeTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  private Sdk sdk;
  private RunnerAndConfigurationSettings settings;

  private RubyRunConfiguration create(String script) throws Exception {
    launcher = Launcher.start(folder.getRoot());
    String home = RubySdkType.getInstance().suggestHomePath();
    sdk = new ProjectJdkImpl(RubySdkType.getInstance().suggestSdkName(null, home), RubySdkType.getInstance(), home, null);
    ProjectJdkTable.getInstance().addJdk(sdk);
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    ((ModuleRootManagerImpl)ModuleRootManager.getInstance(module)).setSdk(sdk);
    settings = RubyRunConfigurationType.getInstance().getRubyScriptFactory()
      .createConfigurationSettings(module, "a", script, new String[]{"x y"}, Collections.singletonMap("GREETING", "hi"));
    return (RubyRunConfiguration)settings.getConfiguration();
  }

  @After
  public void tearDown() {
    ProjectJdkTable.getInstance().removeJdk(sdk);
    launcher.getApplication().dispose();
  }

  @Test(timeout = 30000)
  public void runsTheScriptThroughTheRubyRunner() throws Exception {
    File script = folder.newFile("hello.rb");
    Files.writeString(script.toPath(), "puts \"#{ENV['GREETING']} #{ARGV.inspect}\"\n");
    RubyRunConfiguration configuration = create(script.getPath());
    configuration.setWorkingDirectory(folder.getRoot().getPath());
    configuration.checkConfiguration();
    ProgramRunner runner = null;
    for (Object extension : launcher.getApplication().getExtensions("com.intellij.programRunner")) {
      if (((ProgramRunner)extension).canRun(DefaultRunExecutor.EXECUTOR_ID, configuration)) runner = (ProgramRunner)extension;
    }
    assertNotNull(runner);
    RunContentDescriptor descriptor = runner.execute(
      new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, settings, launcher.getProject()));
    descriptor.getProcessHandler().waitFor();
    assertEquals(Integer.valueOf(0), descriptor.getProcessHandler().getExitCode());
    assertEquals("hi [\"x y\"]\n", ((ConsoleViewImpl)descriptor.getExecutionConsole()).getText());
  }

  @Test
  public void reportsMissingScriptAndStoresPathsUnderProjectDir() throws Exception {
    RubyRunConfiguration configuration = create(folder.getRoot().getPath() + "/missing.rb");
    try {
      configuration.checkConfiguration();
      fail();
    }
    catch (RuntimeConfigurationError e) {
      assertTrue(e.getMessage(), e.getMessage().contains("missing.rb"));
    }
    Element element = new Element("configuration");
    configuration.writeExternal(element);
    assertEquals("$PROJECT_DIR$/missing.rb", RubyRunConfiguration.readOption(element, "SCRIPT_PATH"));
    RubyRunConfiguration read = new RubyRunConfiguration(launcher.getProject(), configuration.getFactory());
    read.readExternal(element);
    assertEquals(configuration.getScriptPath(), read.getScriptPath());
    assertEquals("\"x y\"", read.getScriptArgs());
    assertEquals("hi", read.getEnvs().get("GREETING"));
    assertSame(sdk, read.getSdk());
    assertEquals("a", configuration.getName());
  }
}
