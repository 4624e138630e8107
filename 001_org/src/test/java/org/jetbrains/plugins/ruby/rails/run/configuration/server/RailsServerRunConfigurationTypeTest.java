/*
 * Runs a Rails server run configuration end to end. The application's bin/rails only prints its
 * arguments, so the console shows the argument list the configuration builds from the server type,
 * its own defaults, the environment and the extra arguments. The settings pass through the editor
 * form and back before the check and the run, so any value the form dropped or changed would show
 * in the output.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.projectRoots.Sdk;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class RailsServerRunConfigurationTypeTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  private Sdk sdk;

  /**
   * Both fields are passed as they stand, so they are null if the test stopped before assigning
   * them.
   */
  @After
  public void tearDown() {
    RubyTestHelper.dispose(launcher, sdk);
  }

  @Test(timeout = 30000)
  public void runsTheApplicationsBinRailsServerWithServerAddressPortAndEnvironment() throws Exception {
    File home = folder.getRoot();
    // mkdirs returns true only when it creates the folder, so the assertions also confirm the
    // temporary root started empty.
    assertTrue(new File(home, "bin").mkdirs());
    assertTrue(new File(home, "config/environments").mkdirs());
    // An empty production.rb is written under config/environments before the launcher starts.
    Files.write(new File(home, "config/environments/production.rb").toPath(), new byte[0]);
    Files.writeString(new File(home, "bin/rails").toPath(), "puts ARGV.inspect\n");
    launcher = Launcher.start(home);
    sdk = RubyTestHelper.addRubySdk(launcher);
    RubySdkType.getInstance().getSdkAdditionalData(sdk); // the SDK gets its Ruby data
    Module module = RubyTestHelper.railsModule(launcher);

    RailsServerRunConfigurationType type = RailsServerRunConfigurationType.getInstance();
    RunnerAndConfigurationSettings settings =
      RunManager.getInstance(launcher.getProject()).createRunConfiguration("rails", type.getConfigurationFactories()[0]);
    RailsServerRunConfiguration configuration = (RailsServerRunConfiguration)settings.getConfiguration();
    configuration.setModule(module);
    configuration.setServerType("webrick");
    configuration.setRailsEnvironmentType("production");
    configuration.setScriptArgs("--early-hints");
    // the settings go through the editor's form and back
    SettingsEditor<RailsServerRunConfiguration> editor = configuration.getConfigurationEditor();
    // resetFrom loads the configuration into the form and applyTo writes the form back into the
    // same configuration.
    editor.resetFrom(configuration);
    editor.applyTo(configuration);
    configuration.checkConfiguration();

    assertEquals("[\"server\", \"webrick\", \"-b\", \"0.0.0.0\", \"-p\", \"3000\", \"-e\", \"production\", \"--early-hints\"]\n",
                 RubyTestHelper.consoleText(RubyTestHelper.run(launcher, settings)));
  }
}
