/*
 * Creates a Ruby script configuration through the script factory of RubyRunConfigurationType. It
 * uses the project's module, the name a, one argument "x y" that contains a space, and GREETING=hi
 * in its environment. One test runs the configuration and compares the console output, which shows
 * the environment and the argument arriving intact. The other checks that a missing script fails
 * checkConfiguration, and that writeExternal and readExternal keep the script path, arguments,
 * environment and SDK. create starts the launcher and adds the SDK, and tearDown disposes both.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.idea.Launcher;
import com.intellij.openapi.projectRoots.Sdk;
import org.jdom.Element;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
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
    sdk = RubyTestHelper.addRubySdk(launcher);
    // "x y" is a single array element, so ruby must receive it as one argument.
    settings = RubyRunConfigurationType.getInstance().getRubyScriptFactory()
      .createConfigurationSettings(RubyTestHelper.module(launcher), "a", script, new String[]{"x y"}, Collections.singletonMap("GREETING", "hi"));
    return (RubyRunConfiguration)settings.getConfiguration();
  }

  @After
  public void tearDown() {
    RubyTestHelper.dispose(launcher, sdk);
  }

  @Test(timeout = 30000)
  public void runsTheScriptThroughTheRubyRunner() throws Exception {
    File script = folder.newFile("hello.rb");
    // The script prints GREETING from its environment and the inspected ARGV, so ["x y"] in the
    // output shows the argument stayed whole.
    Files.writeString(script.toPath(), "puts \"#{ENV['GREETING']} #{ARGV.inspect}\"\n");
    RubyRunConfiguration configuration = create(script.getPath());
    // checkConfiguration must return without throwing here for the run to go ahead.
    configuration.setWorkingDirectory(folder.getRoot().getPath());
    configuration.checkConfiguration();
    assertEquals("hi [\"x y\"]\n", RubyTestHelper.consoleText(RubyTestHelper.run(launcher, settings)));
  }

  @Test
  public void reportsMissingScriptAndStoresPathsUnderProjectDir() throws Exception {
    RubyRunConfiguration configuration = create(folder.getRoot().getPath() + "/missing.rb");
    try {
      configuration.checkConfiguration();
      // Reached only if checkConfiguration accepts the missing script.
      fail();
    }
    catch (RuntimeConfigurationError e) {
      // The message must carry the file name, and it doubles as the assertion message when it does
      // not.
      assertTrue(e.getMessage(), e.getMessage().contains("missing.rb"));
    }
    Element element = new Element("configuration");
    configuration.writeExternal(element);
    // The stored path starts with $PROJECT_DIR$ in place of the project folder, because the script
    // lies directly in it.
    assertEquals("$PROJECT_DIR$/missing.rb", RubyRunConfiguration.readOption(element, "SCRIPT_PATH"));
    // A fresh configuration from the same factory, so every value checked below can only come from
    // the element.
    RubyRunConfiguration read = new RubyRunConfiguration(launcher.getProject(), configuration.getFactory());
    read.readExternal(element);
    assertEquals(configuration.getScriptPath(), read.getScriptPath());
    // The arguments read back as one string, with x y wrapped in quotes so the space stays inside
    // one argument.
    assertEquals("\"x y\"", read.getScriptArgs());
    assertEquals("hi", read.getEnvs().get("GREETING"));
    // The SDK read back is the same object that create added.
    assertSame(sdk, read.getSdk());
    assertEquals("a", configuration.getName());
  }
}
