package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.idea.Launcher;
import com.intellij.openapi.projectRoots.Sdk;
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
  public void showsBundleExecAndWritesItBack() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    Sdk sdk = RubyTestHelper.addRubySdk(launcher);
    try {
      RubyRunConfiguration configuration = (RubyRunConfiguration)RubyRunConfigurationType.getInstance().getRubyScriptFactory()
        .createConfigurationSettings(RubyTestHelper.module(launcher), "a", "a.rb", new String[0], Collections.emptyMap())
        .getConfiguration();
      BundleExecSettings.putTo(configuration, BundleExecSettings.createSettings(true));
      BundlerExecSettingsEditor<RubyRunConfiguration> editor = new BundlerExecSettingsEditor<>();
      editor.resetFrom(configuration);
      JCheckBox checkBox = RubyTestHelper.find(editor.getComponent(), JCheckBox.class, null);
      assertTrue(checkBox.isSelected());

      BundleExecSettings.putTo(configuration, BundleExecSettings.createSettings(false));
      editor.applyTo(configuration);
      assertTrue(BundleExecSettings.getFrom(configuration).isBundleExecEnabled);
    }
    finally {
      RubyTestHelper.dispose(launcher, sdk);
    }
  }
}
