/*
 * Checks that RTestUnitRunnableScriptFilter treats test files as test-runner material rather than
 * plain runnable scripts. The same factory builds four small files in the project's first module,
 * varying the content and the file name.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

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

public class RTestUnitRunnableScriptFilterTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void testScriptsAreLeftToTheTestRunner() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      RunnableScriptFilter filter = null;
      // Picks this filter out of all registered runnable-script filters.
      for (RunnableScriptFilter extension : Extensions.getExtensions(RunnableScriptFilter.EP_NAME)) {
        if (extension instanceof RTestUnitRunnableScriptFilter) filter = extension;
      }
      Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
      PsiFileFactory factory = PsiFileFactory.getInstance(launcher.getProject());
      final String testCase = "class CalcTest < Test::Unit::TestCase\n  def test_add; end\nend\n";
      // A Test::Unit test case in a `_test.rb` file is not offered as a plain script.
      assertFalse(filter.isRunnableScript(factory.createFileFromText("calc_test.rb", RubyLanguage.INSTANCE, testCase), module));
      // A top-level `describe` block is handled the same way.
      assertFalse(filter.isRunnableScript(factory.createFileFromText("calc_test.rb", RubyLanguage.INSTANCE, "describe \"calc\" do\nend\n"), module));
      // A `_test.rb` name alone is not enough: a file without test code stays runnable.
      assertTrue(filter.isRunnableScript(factory.createFileFromText("calc_test.rb", RubyLanguage.INSTANCE, "puts 1\n"), module));
      // The same test case in calc.rb is runnable, so the file name also takes part in the
      // decision.
      assertTrue(filter.isRunnableScript(factory.createFileFromText("calc.rb", RubyLanguage.INSTANCE, testCase), module));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
