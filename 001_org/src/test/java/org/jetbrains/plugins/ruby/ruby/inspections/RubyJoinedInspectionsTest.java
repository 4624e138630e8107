/*
 * Runs several Ruby inspections over short Ruby texts and checks what they report, each report
 * written as the element's text, an at sign and its offset. Several tests then apply the first
 * quick fix of a problem and compare the text of the file that was just inspected. The Ruby 1.8
 * test registers its own interpreter and removes it in a finally block.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import static org.junit.Assert.assertEquals;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.ProjectJdkTable;

import java.util.List;

import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.inspections.classvariables.RubyClassVariableUsageInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.deprecatedsyntax.RubyDeprecatedSyntaxInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.expressioninstring.RubyExpressionInStringInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.hash.RubyConvertAllHashesInFileInspections;
import org.jetbrains.plugins.ruby.ruby.inspections.parentheses.afterMethodCall.RubyParenthesesAfterMethodCallInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.parentheses.beforeArguments.RubyParenthesesInspection;
import org.junit.Test;

/**
 * The Ruby inspections that only plugin.xml reaches, and the parse they rest on.
 */
public class RubyJoinedInspectionsTest extends InspectionTestBase {
  @Test
  public void classVariableUses() {
    // Only class variables are reported: the assignment at offset 10, after "class A\n" and two
    // spaces, and the read at offset 30 inside m.
    assertEquals("[@@n@10, @@n@30]", reported(RubyClassVariableUsageInspection.class,
                                                 "class A\n  @@n = 1\n  def m\n    @@n\n  end\nend\n"));
  }

  @Test
  public void interpolationInSingleQuotesOnly() {
    final List<ProblemDescriptor> problems = inspect(RubyExpressionInStringInspection.class, "a = 'ok #{name}'\nb = \"ok #{name}\"\n");
    assertEquals("['ok #{name}'@4]", texts(problems));
    // The fix rewrites the single-quoted literal in place, so inspecting the same file again finds
    // nothing.
    problems.get(0).getFixes()[0].applyFix(launcher.getProject(), problems.get(0));
    assertEquals("a = \"ok #{name}\"\nb = \"ok #{name}\"\n", file.getText());
    assertEquals("[]", texts(inspect(RubyExpressionInStringInspection.class, file)));
  }

  @Test
  public void interpolationFixKeepsTheBackslashes() {
    final List<ProblemDescriptor> problems = inspect(RubyExpressionInStringInspection.class, "a = 'c:\\\\dir\\new #{name}'\n");
    problems.get(0).getFixes()[0].applyFix(launcher.getProject(), problems.get(0));
    // The single-quoted text holds one backslash from the doubled pair and a backslash before n.
    // The fix doubles that lone backslash, so the double-quoted string still holds a backslash and
    // an n, not a newline.
    assertEquals("a = \"c:\\\\dir\\\\new #{name}\"\n", file.getText());
  }

  @Test
  public void symbolKeysInTheOldStyle() {
    final List<ProblemDescriptor> problems = inspect(RubyConvertAllHashesInFileInspections.class, "h = { :a => 1, 'b' => 2 }\n");
    // Only the symbol key is reported, at offset 6 after "h = { ". The fix writes it as a: and
    // leaves the string key in the old style.
    assertEquals("[:a => 1@6]", texts(problems));
    problems.get(0).getFixes()[0].applyFix(launcher.getProject(), problems.get(0));
    assertEquals("h = { a: 1, 'b' => 2 }\n", file.getText());
  }

  @Test
  public void spaceBeforeArgumentParentheses() {
    // Reported are foo (1) at 0, foo (1, 2) at 8 and yield (1) at 46. puts (1), 2, whose
    // parentheses close before the second argument, is not reported, and neither is foo(1) without
    // the space.
    assertEquals("[foo (1)@0, foo (1, 2)@8, yield (1)@46]",
                 reported(RubyParenthesesInspection.class, "foo (1)\nfoo (1, 2)\nputs (1), 2\nfoo(1)\ndef m\n  yield (1)\nend\n"));
  }

  @Test
  public void emptyParenthesesAfterACall() {
    final List<ProblemDescriptor> problems = inspect(RubyParenthesesAfterMethodCallInspection.class, "foo()\nobj.bar()\nbaz(1)\n");
    assertEquals("[foo@0, bar@10]", texts(problems));
    // Only the second problem's fix is applied, so foo() keeps its parentheses.
    problems.get(1).getFixes()[0].applyFix(launcher.getProject(), problems.get(1));
    assertEquals("foo()\nobj.bar\nbaz(1)\n", file.getText());
  }

  @Test
  public void ruby18SyntaxIsParsedAndReported() {
    final Sdk sdk = RubyTestHelper.addRubySdk(launcher, "ruby 1.8.7");
    try {
      // The colons sit at 4 after "if a" and at 25 after "when 1", and @a at 45 between the
      // block's bars.
      assertEquals("[:@4, :@25, @a@45]", reported(RubyDeprecatedSyntaxInspection.class,
                                                  "if a: b end\ncase x\nwhen 1: c\nend\n[1].each { |@a| p @a }\n"));
    }
    finally {
      // Runs even when the assertion fails, so the SDK does not stay registered.
      ProjectJdkTable.getInstance().removeJdk(sdk);
    }
  }
}
