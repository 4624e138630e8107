/*
 * Runs a spork server run configuration end to end against a script that only prints its own
 * arguments, so the console shows the exact argument list the configuration passes to it. The
 * launcher and Ruby SDK are created inside the test and released in tearDown.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork.run;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.idea.Launcher;
import com.intellij.openapi.projectRoots.Sdk;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class SporkServerRunConfigurationTypeTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  private Sdk sdk;

  /**
   * Both fields are passed as they stand, so they are still null if the test stopped before
   * starting the launcher or adding the SDK.
   */
  @After
  public void tearDown() {
    RubyTestHelper.dispose(launcher, sdk);
  }

  @Test(timeout = 30000)
  public void runsTheSporkScriptWithTheFrameworkArgument() throws Exception {
    launcher = Launcher.start(folder.getRoot());
    sdk = RubyTestHelper.addRubySdk(launcher);
    File script = folder.newFile("spork");
    // The script prints ARGV.inspect, so running it with -p 8989 alone would print ["-p", "8989"]
    // followed by a newline.
    Files.writeString(script.toPath(), "puts ARGV.inspect\n");

    SporkServerRunConfigurationType type = SporkServerRunConfigurationType.getInstance();
    RunnerAndConfigurationSettings settings =
      RunManager.getInstance(launcher.getProject()).createRunConfiguration("spork", type.getConfigurationFactories()[0]);
    SporkServerRunConfiguration configuration = (SporkServerRunConfiguration)settings.getConfiguration();
    configuration.setScriptPath(script.getPath());
    configuration.setScriptArgs("-p 8989");
    configuration.setTestFramework(SupportedTestFramework.CUCUMBER);
    configuration.setWorkingDirectory(folder.getRoot().getPath());
    // checkConfiguration throws on settings it rejects, which fails the test before anything runs.
    configuration.checkConfiguration();

    RunContentDescriptor descriptor = RubyTestHelper.run(launcher, settings);
    // The framework name comes before the user's arguments: CUCUMBER gives "cucumber", then -p and
    // 8989 follow, with the trailing newline from puts.
    assertEquals("[\"cucumber\", \"-p\", \"8989\"]\n", RubyTestHelper.consoleText(descriptor));
  }
}
