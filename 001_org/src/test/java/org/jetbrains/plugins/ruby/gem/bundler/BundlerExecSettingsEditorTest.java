/*
 * Checks the Bundler part of a Ruby script run configuration end to end. A Gemfile, an empty lock
 * file and a script that reports whether Bundler is loaded are written before the project opens.
 * The configuration runs once as is, then the test ticks "bundle exec" in the Bundler editor,
 * applies it and runs again. The script's output shows whether the second run went through Bundler
 * and kept the environment variable.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.idea.Launcher;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.SettingsEditorGroup;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.JCheckBox;
import java.util.Collections;

import static org.junit.Assert.*;

public class BundlerExecSettingsEditorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test(timeout = 60000)
  public void theConfigurationsSettingsShowBundleExecAndItsRunGoesThroughBundler() throws Exception {
    // The files are written before Launcher.start, so the opened project sees them.
    RubyTestHelper.write(folder.getRoot(), "Gemfile", "gem 'rake'\n");
    RubyTestHelper.write(folder.getRoot(), "Gemfile.lock", "GEM\n  specs:\n\nPLATFORMS\n  ruby\n\nDEPENDENCIES\n");
    // The script prints "yes" or "no" depending on whether Bundler is loaded, followed by the
    // GREETING variable.
    RubyTestHelper.write(folder.getRoot(), "b.rb", "puts \"bundler=#{defined?(Bundler) ? 'yes' : 'no'} #{ENV['GREETING']}\"\n");
    // the opened folder's module runs with the Ruby SDK the launcher set up for it
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      RunnerAndConfigurationSettings settings = RubyRunConfigurationType.getInstance().getRubyScriptFactory()
        .createConfigurationSettings(RubyTestHelper.module(launcher), "b", "b.rb", new String[0], Collections.singletonMap("GREETING", "hi"));
      RubyRunConfiguration configuration = (RubyRunConfiguration)settings.getConfiguration();
      // Runs from the folder that holds the Gemfile.
      configuration.setWorkingDirectory(folder.getRoot().getPath());
      // Without bundle exec Bundler is not loaded, so the output is "bundler=no hi".
      assertEquals("bundler=no hi\n", RubyTestHelper.consoleText(RubyTestHelper.run(launcher, settings)));

      SettingsEditor<RubyRunConfiguration> editor = configuration.getConfigurationEditor();
      // The configuration editor is a group, and its second entry is titled "Bundler".
      assertEquals("Bundler", ((SettingsEditorGroup<RubyRunConfiguration>)editor).getEditors().get(1).first);
      // resetFrom loads the configuration into the editor before the check box is read.
      editor.resetFrom(configuration);
      JCheckBox checkBox = RubyTestHelper.find(editor.getComponent(), JCheckBox.class, "Run the script in the context of the bundle (bundle exec)");
      assertFalse(checkBox.isSelected());
      checkBox.setSelected(true);
      // applyTo writes the ticked box back into the configuration's Bundler settings.
      editor.applyTo(configuration);
      assertTrue(BundleExecSettings.getFrom(configuration).isBundleExecEnabled);
      // The same settings now run through Bundler, and the variable still reaches the script.
      assertEquals("bundler=yes hi\n", RubyTestHelper.consoleText(RubyTestHelper.run(launcher, settings)));
    }
    finally {
      launcher.getApplication().dispose();
    }
  }
}
