/*
 * Runs the unused-local, shadowing and assignment-in-condition inspections over Ruby texts. The
 * described helper joins each problem's text, offset and message, so a test fails on a changed
 * message as well as on a moved element. One test applies the unused-local fix and compares the
 * rewritten file.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.scopes;

import static org.junit.Assert.assertEquals;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.inspections.InspectionTestBase;
import org.jetbrains.plugins.ruby.ruby.inspections.assignmentinconditional.RubyAssignmentExpressionInConditionalInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.unusedlocals.RubyUnusedLocalVariableInspection;
import org.junit.Test;

/**
 * The inspections of scopes, locals and conditions as the launcher registers them, over parsed Ruby text.
 */
public class RubyScopesAndLocalsInspectionsTest extends InspectionTestBase {
  /** "text@offset: message" of each problem the registered inspection of this class reports in the Ruby text. */
  private String described(Class<? extends LocalInspectionTool> inspectionClass, String text) {
    final List<String> result = new ArrayList<String>();
    for (ProblemDescriptor problem : inspect(inspectionClass, text)) {
      result.add(problem.getPsiElement().getText() + "@" + problem.getPsiElement().getTextOffset() + ": " + problem.getDescriptionTemplate());
    }
    return result.toString();
  }

  @Test
  public void localNeverReadInMethod() {
    // Only x at offset 10 is reported, since y is read on the next line.
    assertEquals("[x@10: Local variable 'x' is never used]",
                 described(RubyUnusedLocalVariableInspection.class, "def foo\n  x = 1\n  y = 2\n  y\nend\n"));
  }

  @Test
  public void removingAUsedSelfAssignmentKeepsItsValue() {
    final List<ProblemDescriptor> problems = inspect(RubyUnusedLocalVariableInspection.class, "def f\n  x = 2\n  y = x *= 1 + 2\n  y\nend\n");
    problems.get(0).getFixes()[0].applyFix(launcher.getProject(), problems.get(0));
    // With x = 2, the kept value is x*(1 + 2), which is 6. The parentheses matter: x*1 + 2 would
    // give 4.
    assertEquals("def f\n  x = 2\n  y = x*(1 + 2)\n  y\nend\n", file.getText());
  }

  @Test
  public void blockParameterShadowsMethodParameter() {
    // The block parameter a at offset 25 shadows the method parameter a.
    assertEquals("[a@25: Parameter 'a' shadows a variable of an outer scope]",
                 described(RubyScopesInspection.class, "def foo(a)\n  [1].each { |a| p a }\nend\n"));
  }

  @Test
  public void outerVariableReadAfterShadowingBlockIsAssigned() {
    // Both block parameters named x are reported, at 18 and 39, the second even though its block
    // is empty.
    assertEquals("[x@18: Parameter 'x' shadows a variable of an outer scope, x@39: Parameter 'x' shadows a variable of an outer scope]",
                 described(RubyScopesInspection.class, "x = 1\n[1].each { |x| p x }\n[2].each { |x| }\np x\n"));
  }

  @Test
  public void assignmentInCondition() {
    // Only a = 1 at offset 3 is reported. b = 2 is outside any condition, and the parenthesized (c
    // = 3) is not reported.
    assertEquals("[a = 1@3: Assignment in a condition: did you mean ==?]",
                 described(RubyAssignmentExpressionInConditionalInspection.class, "if a = 1\nend\nb = 2\nif (c = 3)\nend\n"));
  }
}
