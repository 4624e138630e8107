/*
 * Runs a real Rake task with arguments through a Rake run configuration. A Rakefile's greet task
 * prints its two arguments and the LOUD environment variable. The test adds a Ruby SDK and creates
 * the configuration for "greet[old]". It then replaces the arguments, sends the configuration
 * through its editor and saved XML and back, validates it, runs it and reads the console.
 */
package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.projectRoots.Sdk;
import org.jdom.Element;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.*;

public class RakeRunConfigurationTypeTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  private Sdk sdk;

  @After
  public void tearDown() {
    // Both fields are set by the test before anything can fail after Launcher.start, and the
    // helper releases them together.
    RubyTestHelper.dispose(launcher, sdk);
  }

  @Test(timeout = 60000)
  public void runsTheTaskWithItsArgumentsThroughRake() throws Exception {
    File home = folder.getRoot();
    RubyTestHelper.write(home, "Rakefile",
                         "task :greet, [:who, :when] do |t, args|\n  puts \"hello #{args[:who]} #{args[:when]} #{ENV['LOUD']}\"\nend\n");
    launcher = Launcher.start(home);
    sdk = RubyTestHelper.addRubySdk(launcher);
    RubySdkType.getInstance().getSdkAdditionalData(sdk);
    Module module = RubyTestHelper.module(launcher);

    RunnerAndConfigurationSettings settings = RakeRunConfigurationType.getInstance().createConfiguration(module, "greet[old]");
    RakeRunConfiguration configuration = (RakeRunConfiguration)settings.getConfiguration();
    configuration.setWorkingDirectory(home.getPath());
    // Traced by the expected output "hello world today yes": LOUD=yes ends up in ENV, world and
    // today fill :who and :when, and "old" from the name is no longer used.
    configuration.setTaskArgs("LOUD=yes world today");
    // the settings go through the editor's form and the saved state and back
    SettingsEditor<RakeRunConfiguration> editor = configuration.getConfigurationEditor();
    editor.resetFrom(configuration);
    editor.applyTo(configuration);
    Element state = new Element("configuration");
    // The same element is written and then read back, so the run below uses the state as it was
    // loaded, not the in-memory setters.
    configuration.writeExternal(state);
    configuration.readExternal(state);
    configuration.checkConfiguration();

    String text = RubyTestHelper.consoleText(RubyTestHelper.run(launcher, settings));
    assertTrue(text, text.contains("hello world today yes"));
  }
}
