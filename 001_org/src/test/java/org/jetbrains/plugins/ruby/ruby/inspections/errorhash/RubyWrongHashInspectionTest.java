package org.jetbrains.plugins.ruby.ruby.inspections.errorhash;

import org.jetbrains.plugins.ruby.ruby.inspections.InspectionTestBase;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A bare element after a key => value pair in a hash is reported; a hash of pairs only is not.
 */
public class RubyWrongHashInspectionTest extends InspectionTestBase {
  @Test
  public void bareElementAfterPair() {
    assertEquals("[3@13]", reported(RubyWrongHashInspection.class, "h = {1 => 2, 3}\ng = {1 => 2, 3 => 4}\n"));
  }
}
