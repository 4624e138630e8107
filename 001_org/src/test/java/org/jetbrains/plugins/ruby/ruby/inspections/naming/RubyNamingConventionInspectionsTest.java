/*
 * Checks the naming-convention inspections for class methods, class variables, globals, locals and
 * parameters. In each text a camel-case name is reported and a lowercase one is not.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.naming;

import org.jetbrains.plugins.ruby.ruby.inspections.InspectionTestBase;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RubyNamingConventionInspectionsTest extends InspectionTestBase {
  @Test
  public void classMethodNames() {
    // The report covers self.fooBar and starts at offset 14, after "class A\n" and "  def ".
    assertEquals("[self.fooBar@14]", reported(RubyClassMethodNamingConventionInspection.class,
                                         "class A\n  def self.fooBar\n  end\n  def self.ok\n  end\nend\n"));
  }

  @Test
  public void classVariableNames() {
    assertEquals("[@@fooBar@10]", reported(RubyClassVariableNamingConventionInspection.class,
                                           "class A\n  @@fooBar = 1\n  @@ok = 2\nend\n"));
  }

  @Test
  public void globalVariableNames() {
    assertEquals("[$fooBar@0]", reported(RubyGlobalVariableNamingConventionInspection.class, "$fooBar = 1\n$ok = 2\n"));
  }

  @Test
  public void localVariableNames() {
    assertEquals("[fooBar@0]", reported(RubyLocalVariableNamingConventionInspection.class, "fooBar = 1\nok = 2\n"));
  }

  @Test
  public void parameterNames() {
    assertEquals("[fooBar@6]", reported(RubyParameterNamingConventionInspection.class, "def a(fooBar, ok)\nend\n"));
  }
}
