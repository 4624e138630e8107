package org.jetbrains.plugins.ruby.ruby.inspections.literalarray;

import com.intellij.codeInspection.ProblemDescriptor;
import org.jetbrains.plugins.ruby.ruby.inspections.InspectionTestBase;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * An array of plain strings is reported, and its fix puts a %w literal in its place.
 */
public class RubyLiteralArrayInspectionTest extends InspectionTestBase {
  @Test
  public void stringArrayBecomesWordList() {
    final List<ProblemDescriptor> problems = inspect(RubyLiteralArrayInspection.class, "a = [\"x\", \"y\"]\n");
    assertEquals(1, problems.size());
    problems.get(0).getFixes()[0].applyFix(launcher.getProject(), problems.get(0));
    assertEquals("a = %w(x y)\n", file.getText());
  }
}
