/*
 * Checks RTestUnitUtil's recognition of test-case classes, test methods and top-level minitest
 * example groups. It parses small scripts, runs the checks on every class and method they contain,
 * and compares the joined results, so both the qualified names and the order of the PSI walk
 * matter.
 */
package org.jetbrains.plugins.ruby.testing.testunit;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class RTestUnitUtilTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Every script is named calc_test.rb, so only its content varies between the checks.
   */
  private PsiFile parse(Launcher launcher, String text) {
    return PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("calc_test.rb", RubyLanguage.INSTANCE, text);
  }

  @Test
  public void testCaseClassesAndTheirTestMethods() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // AddTest is nested in module Calc and extends Base; Plain has no superclass and no methods.
      final PsiFile file = parse(launcher, "module Calc\n  class AddTest < Base\n    def test_one; end\n    def self.test_two; end\n" +
                                           "    def helper; end\n  end\nend\nclass Plain; end\n");
      final List<String> classes = new ArrayList<String>();
      for (RClass rClass : PsiTreeUtil.findChildrenOfType(file, RClass.class)) {
        classes.add(RTestUnitUtil.getSimpleTestClassQualifiedName(rClass) + ":" + RTestUnitUtil.isUnitTestCaseLikeClass(rClass));
      }
      // The nested class gets its module as a qualifier, and it counts as test-case-like even
      // though its superclass is named Base.
      assertEquals("[Calc::AddTest:true, Plain:false]", classes.toString());
      final List<String> methods = new ArrayList<String>();
      for (RMethod method : PsiTreeUtil.findChildrenOfType(file, RMethod.class)) {
        methods.add(method.getName() + ":" + RTestUnitUtil.hasValidTestNameAndNotSingleton(method));
      }
      // `self.test_two` is a singleton method, so it fails despite its name; `helper` lacks the
      // test prefix.
      assertEquals("[test_one:true, test_two:false, helper:false]", methods.toString());
      assertTrue(RTestUnitUtil.containsTestCaseLikeClasses((RFile)file));
      // A class with no test methods, also nested in a module, makes the file count as having
      // none.
      assertFalse(RTestUnitUtil.containsTestCaseLikeClasses((RFile)parse(launcher, "module Calc\n  class Add; end\nend\n")));
      // A top-level `describe` with an `it` inside counts as a minitest example group.
      assertTrue(RTestUnitUtil.containsToplevelMinitestExampleGroups((RFile)parse(launcher, "describe \"add\" do\n  it \"sums\" do; end\nend\n")));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
