/*
 * Checks that the registered Gemfile script filter rejects a file named Gemfile but accepts
 * another Ruby file, in a program started on a temporary folder. The filter is picked from the
 * registered extensions, and both files are made in memory from text, so nothing is written to
 * disk.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.idea.Launcher;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunnableScriptFilter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class GemfileRunnableScriptFilterTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void aGemfileIsNoScriptToRun() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // Stays null unless an extension of the Gemfile filter's class is registered; if several
      // match, the last one wins.
      RunnableScriptFilter filter = null;
      for (RunnableScriptFilter extension : Extensions.getExtensions(RunnableScriptFilter.EP_NAME)) {
        if (extension instanceof GemfileRunnableScriptFilter) filter = extension;
      }
      assertNotNull(filter);
      Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
      PsiFileFactory factory = PsiFileFactory.getInstance(launcher.getProject());
      assertFalse(filter.isRunnableScript(factory.createFileFromText("Gemfile", RubyLanguage.INSTANCE, "gem 'rake'\n"), module));
      assertTrue(filter.isRunnableScript(factory.createFileFromText("build.rb", RubyLanguage.INSTANCE, "puts 1\n"), module));
    }
    finally {
      // The project is disposed before the application that holds it, even when an assertion
      // fails.
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
