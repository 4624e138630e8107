package org.jetbrains.plugins.ruby.ruby.inspections.supercall;

import org.jetbrains.plugins.ruby.ruby.inspections.InspectionTestBase;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * super in a method of a class without a superclass is reported; with a superclass it is not.
 */
public class RubySuperCallWithoutSuperclassInspectionTest extends InspectionTestBase {
  @Test
  public void superWithoutSuperclass() {
    assertEquals("[super@22]", reported(RubySuperCallWithoutSuperclassInspection.class,
                                        "class A\n  def foo\n    super\n  end\nend\n" +
                                        "class B < A\n  def foo\n    super\n  end\nend\n"));
  }
}
