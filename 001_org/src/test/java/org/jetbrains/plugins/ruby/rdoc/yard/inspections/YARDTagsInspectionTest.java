/*
 * Runs the YARD tags inspection through the shared base on a method that documents a parameter it
 * lacks and documents another twice. It then applies the first problem's fix and inspects the
 * base's file again.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.inspections;

import com.intellij.codeInspection.ProblemDescriptor;
import org.jetbrains.plugins.ruby.ruby.inspections.InspectionTestBase;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A @param tag naming no parameter and a second @param tag of one are reported; the fix removes the tag.
 */
public class YARDTagsInspectionTest extends InspectionTestBase {
  @Test
  public void wrongAndRepeatedParamTags() {
    List<ProblemDescriptor> problems = inspect(YARDTagsInspection.class, "class Bank\n  # @param [Account] from\n  # @param [Account] dest\n" +
                                                                         "  # @param amount\n  # @param amount\n  def transfer(from, to, amount)\n  end\nend\n");
    assertEquals("[# @param [Account] dest@39, # @param amount@83]", texts(problems));
    assertEquals("The method has no parameter 'dest'", problems.get(0).getDescriptionTemplate());
    assertEquals("Several @param tags for 'amount'", problems.get(1).getDescriptionTemplate());
    // The fix gets the project from the launcher that the base class holds, along with its own
    // descriptor.
    problems.get(0).getFixes()[0].applyFix(launcher.getProject(), problems.get(0));
    // The remaining problem's number drops from 83 to 60, which is the 23 characters of the
    // removed text "# @param [Account] dest".
    assertEquals("[# @param amount@60]", texts(inspect(YARDTagsInspection.class, file)));
  }
}
