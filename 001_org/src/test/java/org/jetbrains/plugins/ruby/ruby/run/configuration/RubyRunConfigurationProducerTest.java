/*
 * Checks the first registered runConfigurationProducer on a Ruby file bin/hello.rb. From a
 * configuration context at the file's first element, it creates a producer whose configuration
 * runs the script. The configuration is named after the file without its extension and runs in the
 * script's folder and in the project's first module. findExistingConfiguration returns null until
 * that configuration is added to the RunManager, and afterwards returns the same settings object.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.junit.RuntimeConfigurationProducer;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SingleRootFileViewProvider;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class RubyRunConfigurationProducerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void makesScriptConfigurationForRubyFileAndFindsItAgain() throws Exception {
    // The script is placed in a bin subfolder so that the expected working directory, the script's
    // parent, differs from the project root.
    File script = new File(folder.newFolder("bin"), "hello.rb");
    Files.writeString(script.toPath(), "puts 'hello'\n");
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      VirtualFile vFile = LocalFileSystem.getInstance().findFileByIoFile(script);
      // The PSI is built over the real virtual file but from the given text, so the context's
      // location refers to the file on disk.
      PsiFile file = new SingleRootFileViewProvider(launcher.getProject(), vFile, RubyLanguage.INSTANCE, "puts 'hello'\n")
        .getPsi(RubyLanguage.INSTANCE);
      RuntimeConfigurationProducer producer = (RuntimeConfigurationProducer)launcher.getApplication()
        .getExtensions("com.intellij.runConfigurationProducer").get(0);
      // Offset 0 is the start of puts, and the context derives its location from the element found
      // there.
      ConfigurationContext context = new ConfigurationContext(file.findElementAt(0));
      Location location = context.getLocation();

      // The returned producer, not the registered one, is the object whose configuration and
      // source element are checked.
      RuntimeConfigurationProducer made = producer.createProducer(location, context);
      RubyRunConfiguration configuration = (RubyRunConfiguration)made.getConfiguration().getConfiguration();
      assertEquals("hello", configuration.getName());
      assertEquals(vFile.getPath(), configuration.getScriptPath());
      assertEquals(vFile.getParent().getPath(), configuration.getWorkingDirectory());
      Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
      assertSame(module, configuration.getModule());
      // The source element must be the very element of the location the configuration was made
      // from.
      assertSame(location.getPsiElement(), ((RubyRunConfigurationProducer)made).getSourceElement());

      // Nothing matches before the configuration is registered.
      assertNull(producer.findExistingConfiguration(location, context));
      RunManager.getInstance(launcher.getProject()).addConfiguration(made.getConfiguration());
      // Once added, the same settings object is found, not an equal copy.
      assertSame(made.getConfiguration(), producer.findExistingConfiguration(location, context));
    }
    finally {
      launcher.getApplication().dispose();
    }
  }
}
