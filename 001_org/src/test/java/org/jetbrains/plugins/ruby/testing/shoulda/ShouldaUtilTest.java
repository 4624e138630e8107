/*
 * Checks how ShouldaUtil names Shoulda examples and contexts and how it finds their scopes. It
 * parses a small nested-context script, walks from the `assert` call up to its example and inner
 * context, and compares the derived names and scopes. A second script checks that a test name can
 * be mapped back to its `should` block inside a test-case class.
 */
package org.jetbrains.plugins.ruby.testing.shoulda;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class ShouldaUtilTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void namesExamplesAndContextsAsShouldaNamesTheirTests() throws Exception {
    // Starts an IDE instance on the temporary folder; the finally block disposes it.
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final String text = "context \"a calc\" do\n  context \"with two\" do\n" +
                          "    should_not \"fail\" do\n      assert true\n    end\n  end\nend\n";
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("calc_test.rb", RubyLanguage.INSTANCE, text);
      // findElementAt gives a leaf token, so the nearest enclosing RCall is the `assert true`
      // call.
      final RPsiElement inExample = PsiTreeUtil.getParentOfType(file.findElementAt(text.indexOf("assert")), RCall.class);
      // The nearest block call around the assertion is the `should_not "fail"` block.
      final RBlockCall example = PsiTreeUtil.getParentOfType(inExample, RBlockCall.class);
      // One level further up is the `context "with two"` block, not the outer one.
      final RBlockCall innerContext = PsiTreeUtil.getParentOfType(example, RBlockCall.class);

      assertEquals("a calc with two should not fail", ShouldaUtil.determineCurrentExampleName(inExample));
      // Contexts are joined outermost first, `should_not` reads "should not", and the name gets
      // the "test: " prefix and a ". " ending.
      assertEquals("test: a calc with two should not fail. ", ShouldaUtil.determineCurrentExampleTUnitName(inExample));
      assertTrue(ShouldaUtil.isShouldaTestMethodName(ShouldaUtil.determineCurrentExampleTUnitName(inExample)));
      // a context: the start of the names of its tests
      assertEquals("test: a calc with two ", ShouldaUtil.determineCurrentExampleTUnitName(innerContext));
      assertSame(example, ShouldaUtil.getSimpleCoveringExampleOrSetupTeardownScope(inExample));
      // From inside an example this lookup gives null, while from the example block itself it
      // gives the enclosing context.
      assertNull(ShouldaUtil.getSimpleCoveringExampleGroupScope(inExample));
      assertSame(innerContext, ShouldaUtil.getSimpleCoveringExampleGroupScope(example));

      // outside contexts an example's context is named after the test case
      final String classText = "class CalcTest < Test::Unit::TestCase\n  should \"add\" do\n    assert true\n  end\nend\n";
      final PsiFile classFile = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("calc_test.rb", RubyLanguage.INSTANCE, classText);
      final RClass testCase = PsiTreeUtil.findChildOfType(classFile, RClass.class);
      // "CalcTest" contributes "Calc" to the name, so only the `should "add"` block matches.
      final RPsiElement closure = ShouldaUtil.findValidTestClosure("test: Calc should add. ", testCase, false);
      assertEquals("should \"add\"", ((RBlockCall)closure).getCall().getText());
      assertNull(ShouldaUtil.findValidTestClosure("test: Calc should sub. ", testCase, false));
    }
    finally {
      // The project is disposed before the application that owns it.
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
