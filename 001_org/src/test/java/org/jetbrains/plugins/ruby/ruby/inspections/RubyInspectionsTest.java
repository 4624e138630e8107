/*
 * Runs single Ruby inspections, as the launcher registers them, over small texts through the
 * shared base and compares what they report as "text@offset". Where a problem offers fixes, the
 * test applies the first fix and checks the whole resulting file text. Many texts also hold code
 * that the inspection must leave alone. Two tests change settings on the registered tool
 * instances, which works because inspect runs those same instances.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intellij.codeInspection.ProblemDescriptor;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.inspections.caseblock.RubyCaseWithoutElseBlockInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.caseblock.RubyEmptyElseBlockInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.fortoforeach.RubyForLoopInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.hash.RubyDuplicatedKeysInHashInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.literalarray.RubyLiteralArrayInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.naming.RubyClassModuleNamingConventionInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.naming.RubyConstantNamingConventionInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.strings.RubyQuotedStringsInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.naming.RubyInstanceMethodNamingConventionInspection;
import org.jetbrains.plugins.ruby.rails.inspections.rails3.Rails3DeprecatedInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.naming.RubyInstanceVariableNamingConventionInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.parentheses.aroundConditional.RubyParenthesesAroundConditionInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.ternaryoperator.RubyNestedTernaryOperatorsInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.thenmultilineconditional.RubyThenInMultilineConditionalInspection;
import org.junit.Test;

/**
 * Each Ruby inspection as the launcher registers it, run over parsed Ruby text.
 */
public class RubyInspectionsTest extends InspectionTestBase {
  @Test
  public void caseWithoutElseGetsOne() {
    final List<ProblemDescriptor> problems = inspect(RubyCaseWithoutElseBlockInspection.class,
                                                     "case x\nwhen 1 then a\nend\ncase y\nwhen 2 then b\nelse c\nend\n");
    // Only the first case lacks an else, and it is reported at its keyword, offset 0.
    assertEquals("[case@0]", texts(problems));
    problems.get(0).getFixes()[0].applyFix(launcher.getProject(), problems.get(0));
    // The file text is also the assertion message, so a failure shows what the fix produced; only
    // the start of the text is compared.
    assertTrue(file.getText(), file.getText().startsWith("case x\nwhen 1 then a\nelse\n# type code here\nend\n"));
  }

  @Test
  public void emptyElseBlocks() {
    final String text = "case x\nwhen 1 then a\nelse\nend\ncase y\nwhen 2 then b\nelse\n  # later\nend\n";
    // The first else, at offset 21 after "case x\n" and "when 1 then a\n", is empty; the second
    // holds only a comment and is not reported.
    assertEquals("[else@21]", texts(inspect(RubyEmptyElseBlockInspection.class, text)));
  }

  @Test
  public void classAndModuleNames() {
    final List<ProblemDescriptor> problems = inspect(RubyClassModuleNamingConventionInspection.class,
                                                     "class Ab\nend\nmodule AbcdefghijklmnopqrstuvwxyzAbcde\nend\nclass GoodName\nend\n");
    // Ab, two letters at offset 6, is too short; the 31-character module name at offset 20 is too
    // long; GoodName passes.
    assertEquals("[Ab@6, AbcdefghijklmnopqrstuvwxyzAbcde@20]", texts(problems));
    // The template keeps #ref as it is, without the name filled in.
    assertEquals("Class/module name '#ref' is too short", problems.get(0).getDescriptionTemplate());
    assertEquals("Class/module name '#ref' is too long", problems.get(1).getDescriptionTemplate());
  }

  @Test
  public void nestedTernaryBecomesIf() {
    final List<ProblemDescriptor> problems = inspect(RubyNestedTernaryOperatorsInspection.class, "x = a ? (b ? 1 : 2) : 3\ny = c ? 1 : 2\n");
    // Only the outer ternary at offset 4 is reported, not the parenthesized inner one or the plain
    // ternary on y.
    assertEquals("[a ? (b ? 1 : 2) : 3@4]", texts(problems));
    problems.get(0).getFixes()[0].applyFix(launcher.getProject(), problems.get(0));
    // The fix rewrites the outer ternary as an if/then/else block, drops the parentheses around
    // the inner ternary, and leaves line y unchanged.
    assertEquals("x = if a then\n  b ? 1 : 2\nelse\n  3\nend\ny = c ? 1 : 2\n", file.getText());
  }

  @Test
  public void thenInMultilineIfIsRemoved() {
    final List<ProblemDescriptor> problems = inspect(RubyThenInMultilineConditionalInspection.class,
                                                     "if a then\n  b\nend\nif c then\nend\nif c then d end\n");
    // then at offset 5 in the first if is reported; the if with an empty body and the one-line if
    // keep their then.
    assertEquals("[then@5]", texts(problems));
    problems.get(0).getFixes()[0].applyFix(launcher.getProject(), problems.get(0));
    // The fix deletes only the word then, so the space before it stays, giving "if a \n".
    assertEquals("if a \n  b\nend\nif c then\nend\nif c then d end\n", file.getText());
  }

  @Test
  public void instanceMethodNames() {
    // fooBar at offset 16 is camel case; empty?, with its question mark, passes.
    assertEquals("[fooBar@16]", texts(inspect(RubyInstanceMethodNamingConventionInspection.class,
                                              "class Abc\n  def fooBar\n  end\n  def empty?\n  end\nend\n")));
  }

  @Test
  public void instanceVariableNames() {
    // Only the first @fooBar at offset 22 is reported, not the later read of it on the right of
    // @ok.
    assertEquals("[@fooBar@22]", texts(inspect(RubyInstanceVariableNamingConventionInspection.class,
                                               "class Abc\n  def a\n    @fooBar = 1\n    @ok = @fooBar\n  end\nend\n")));
  }

  @Test
  public void rails3DeprecatedConstantsAndCalls() {
    for (Object each : launcher.getApplication().getExtensions("com.intellij.localInspection")) {
      // The flag is set on every registered instance before inspecting, since inspect runs the
      // registered one.
      if (each instanceof Rails3DeprecatedInspection) ((Rails3DeprecatedInspection)each).showForOldProjects = true;
    }
    // RAILS_ROOT at 4, error_messages_for at 15 and link_to_remote at 49 are reported; Rails.root
    // is not.
    assertEquals("[RAILS_ROOT@4, error_messages_for@15, link_to_remote@49]",
                 texts(inspect(Rails3DeprecatedInspection.class, "a = RAILS_ROOT\nerror_messages_for\nc = Rails.root\nlink_to_remote 'x', :url => y\n")));
  }

  @Test
  public void duplicatedHashKeys() {
    final List<ProblemDescriptor> problems = inspect(RubyDuplicatedKeysInHashInspection.class, "h = {1 => 'a', 2 => 'b', 1 => 'c'}\n");
    // Both occurrences of key 1 are reported: at 5, right after "h = {", and at 25, after two
    // ten-character pairs.
    assertEquals("[1@5, 1@25]", texts(problems));
    // Fixing the second occurrence removes its whole pair together with the comma before it.
    problems.get(1).getFixes()[0].applyFix(launcher.getProject(), problems.get(1));
    assertEquals("h = {1 => 'a', 2 => 'b'}\n", file.getText());
  }

  @Test
  public void duplicatedKeyOfTheFirstPairIsRemoved() {
    final List<ProblemDescriptor> problems = inspect(RubyDuplicatedKeysInHashInspection.class, "h = Hash[[[\"a\", 1], [\"a\", 2]]]\n");
    // Keys inside Hash[[...]] pairs are checked as well; fixing the first problem removes the
    // first ["a", 1] pair and keeps the later one.
    problems.get(0).getFixes()[0].applyFix(launcher.getProject(), problems.get(0));
    assertEquals("h = Hash[[[\"a\", 2]]]\n", file.getText());
  }

  @Test
  public void arrayOfWords() {
    // The array made only of string literals, at offset 4, is reported; the one that mixes 1 and
    // 'y' is not.
    assertEquals("[['x', 'y']@4]", texts(inspect(RubyLiteralArrayInspection.class, "a = ['x', 'y']\nb = [1, 'y']\n")));
  }

  @Test
  public void doubleQuotesWithoutInterpolation() {
    final List<ProblemDescriptor> problems = inspect(RubyQuotedStringsInspection.class, "a = \"x\"\nb = \"#{a}\"\n");
    // Only "x", which has no interpolation, is reported at offset 4; "#{a}" needs its double
    // quotes.
    assertEquals("[\"x\"@4]", texts(problems));
    problems.get(0).getFixes()[0].applyFix(launcher.getProject(), problems.get(0));
    // The fix swaps the double quotes of "x" for single ones and leaves the other string as it is.
    assertEquals("a = 'x'\nb = \"#{a}\"\n", file.getText());
  }

  @Test
  public void singleQuoteIsEscapedWhenItIsNotIgnored() {
    ((RubyQuotedStringsInspection)tool(RubyQuotedStringsInspection.class)).m_ignoreSingleQuote = false;
    // The setting was changed on the registered tool, which this inspect call then runs.
    final List<ProblemDescriptor> problems = inspect(RubyQuotedStringsInspection.class, "a = \"it's\"\n");
    problems.get(0).getFixes()[0].applyFix(launcher.getProject(), problems.get(0));
    // With the single quote not ignored, the fix escapes it; the Java literal "\\'" stands for one
    // backslash before the quote in the file.
    assertEquals("a = 'it\\'s'\n", file.getText());
  }

  @Test
  public void constantNamesExceptClassesAndStructs() {
    // Foo_bar at offset 0 is reported; FOO_BAR passes, and Point, though mixed case, is a
    // Struct.new assignment and passes.
    assertEquals("[Foo_bar@0]", texts(inspect(RubyConstantNamingConventionInspection.class,
                                             "Foo_bar = 1\nFOO_BAR = Foo_bar\nPoint = Struct.new(:x)\n")));
  }

  @Test
  public void forLoopBecomesEach() {
    final List<ProblemDescriptor> problems = inspect(RubyForLoopInspection.class, "for i in list\n  puts i\nend\n");
    assertEquals(1, problems.size());
    // The fix turns the loop into an each call on list with a brace block whose parameter is the
    // loop variable i, keeping the body.
    problems.get(0).getFixes()[0].applyFix(launcher.getProject(), problems.get(0));
    assertEquals("list.each { |i|\n  puts i\n}\n", file.getText());
  }

  @Test
  public void parenthesesAroundCondition() {
    final List<ProblemDescriptor> problems = inspect(RubyParenthesesAroundConditionInspection.class,
                                                     "if (a)\n  b\nend\nwhile c\nend\n");
    // (a) at offset 3 is reported; the while condition has no parentheses.
    assertEquals("[(a)@3]", texts(problems));
    problems.get(0).getFixes()[0].applyFix(launcher.getProject(), problems.get(0));
    // The fix drops the parentheses around a and leaves the rest of the file unchanged.
    assertEquals("if a\n  b\nend\nwhile c\nend\n", file.getText());
  }

  @Test
  public void onlyTheLastReturnIsUnnecessary() {
    // Offset 24 is the second return, the method's last statement; the guarded return 1 is needed
    // and is not reported.
    assertEquals("[return@24]", texts(inspect(RubyUnnecessaryReturnStatementInspection.class,
                                             "def a\n  return 1 if b\n  return 2\nend\n")));
  }
}
