/*
 * Checks that a JRuby compile step keeps its target folder, heap size, options and clear flag when
 * it is written to a JDOM element and read back. It also checks that the command line built from
 * the read copy puts them in order before the script path. Finally it checks that the provider
 * will not run the step with a non-JRuby SDK. Everything is set up inside the test, and the
 * finally block removes the SDK and disposes the project and application.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun.jrubyc;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;
import org.jdom.Element;
import org.jetbrains.plugins.ruby.ruby.compiler.JRubyCompilerUtil;
import org.jetbrains.plugins.ruby.ruby.run.LocalRunner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.List;

import static org.junit.Assert.*;

public class JRubyCompileBeforeRunTaskProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void theTaskKeepsItsSettingsAndRunsJrubycOnTheScriptOnlyWithJRuby() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    // The SDK uses the machine's suggested Ruby home; the last assertion relies on this not being
    // JRuby.
    Sdk sdk = new ProjectJdkImpl("mri", RubySdkType.getInstance(), RubySdkType.getInstance().suggestHomePath(), null);
    RubySdkType.getInstance().getSdkAdditionalData(sdk);
    ProjectJdkTable.getInstance().addJdk(sdk);
    try {
      JRubyCompileBeforeRunTaskProvider provider = null;
      // Keeps the last extension of the provider class; assertNotNull fails the test if there is
      // none.
      for (Object extension : launcher.getApplication().getExtensions("com.intellij.stepsBeforeRunProvider")) {
        if (extension instanceof JRubyCompileBeforeRunTaskProvider) provider = (JRubyCompileBeforeRunTaskProvider)extension;
      }
      assertNotNull(provider);
      Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
      ((ModuleRootManagerImpl)ModuleRootManager.getInstance(module)).setSdk(sdk);
      RubyRunConfiguration configuration =
        new RubyRunConfiguration(launcher.getProject(), RubyRunConfigurationType.getInstance().getRubyScriptFactory());
      configuration.setModule(module);
      // The script path is never read from disk; it only shows up as the last command argument.
      configuration.setScriptPath("/app/main.rb");

      JRubyCompileBeforeRunTask task = provider.createTask(configuration);
      task.setTargetPath(folder.getRoot().getPath());
      task.setHeapSize("512");
      task.setOptions("--javac -p org.app");
      task.setClearTarget(true);
      Element element = new Element("task");
      task.writeExternal(element);
      JRubyCompileBeforeRunTask read = provider.createTask(configuration);
      read.readExternal(element);

      // Built from the read copy, so every value in the command must have survived the round trip.
      List<String> commands = JRubyCompilerUtil.createJRubyCompilerCommandLine(LocalRunner.getRunner(module), configuration, read).getCommands();
      // subList(1, ...) skips the first entry and checks only the arguments. Heap "512" becomes
      // -J-Xmx512m, the target follows -t, the option string is split at spaces into three
      // arguments, and the script comes last.
      assertEquals("[-J-Xmx512m, -S, jrubyc, -t, " + folder.getRoot().getPath() + ", --javac, -p, org.app, /app/main.rb]",
                   commands.subList(1, commands.size()).toString());
      assertTrue(read.clearTargetDirectory());
      // jrubyc comes with JRuby only
      assertFalse(provider.canExecuteTask(configuration, read));
    }
    finally {
      // Runs even when an assertion fails, so the SDK never stays in the global table.
      ProjectJdkTable.getInstance().removeJdk(sdk);
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
