/*
 * Builds a fake Rack gem whose rackup script only prints its arguments, and points a test Ruby
 * SDK's gem roots at it. It then creates a Rack run configuration for the module with a config
 * file and a server, passes it through its settings editor and validation, and runs it. The
 * console output therefore shows the exact argument list the configuration produced. The @After
 * hook disposes the launcher and SDK kept in the two fields, so both are cleaned up even when an
 * assertion fails.
 */
package org.jetbrains.plugins.ruby.rack.run;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VfsUtilCore;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.*;

public class RackRunConfigurationTypeTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  private Sdk sdk;

  @After
  public void tearDown() {
    RubyTestHelper.dispose(launcher, sdk);
  }

  @Test(timeout = 30000)
  public void runsTheRackGemsRackupWithServerHostPortAndConfig() throws Exception {
    folder.newFile("config.ru");
    File gems = folder.newFolder("gems");
    // The rack-2.2.3/bin path mirrors an installed gem's layout, which is where the configuration
    // looks for rackup under the gem roots.
    File bin = new File(gems, "rack-2.2.3/bin");
    assertTrue(bin.mkdirs());
    Files.writeString(new File(bin, "rackup").toPath(), "puts ARGV.inspect\n");
    launcher = Launcher.start(folder.getRoot());
    sdk = RubyTestHelper.addRubySdk(launcher);
    // Gem roots are stored as VFS URLs, so the folder path goes through pathToUrl first.
    RubySdkType.getInstance().getSdkAdditionalData(sdk).setGemsRootUrls(Collections.singletonList(VfsUtilCore.pathToUrl(gems.getPath())));
    Module module = RubyTestHelper.module(launcher);

    RackRunConfigurationType type = RackRunConfigurationType.getInstance();
    RunnerAndConfigurationSettings settings =
      RunManager.getInstance(launcher.getProject()).createRunConfiguration("rack", type.getConfigurationFactories()[0]);
    RackRunConfiguration configuration = (RackRunConfiguration)settings.getConfiguration();
    configuration.setModule(module);
    configuration.setConfig("config.ru");
    configuration.setServer("WEBrick");
    // the settings go through the editor's form and back
    SettingsEditor<RackRunConfiguration> editor = configuration.getConfigurationEditor();
    // resetFrom followed by applyTo round-trips the values through the form; a field the editor
    // dropped would show up as a missing argument below.
    editor.resetFrom(configuration);
    editor.applyTo(configuration);
    configuration.checkConfiguration();

    assertEquals("[\"-s\", \"webrick\", \"-o\", \"127.0.0.1\", \"-p\", \"9292\", \"config.ru\"]\n",
                 RubyTestHelper.consoleText(RubyTestHelper.run(launcher, settings)));
  }
}
