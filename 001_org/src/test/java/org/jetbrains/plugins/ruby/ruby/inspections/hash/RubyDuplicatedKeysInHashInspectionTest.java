package org.jetbrains.plugins.ruby.ruby.inspections.hash;

import org.jetbrains.plugins.ruby.ruby.inspections.InspectionTestBase;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A "name:" key written twice in a hash is reported; distinct keys are not.
 */
public class RubyDuplicatedKeysInHashInspectionTest extends InspectionTestBase {
  @Test
  public void duplicatedNameKey() {
    assertEquals("[a@5, a@11]", reported(RubyDuplicatedKeysInHashInspection.class, "h = {a: 1, a: 2}\ng = {a: 1, b: 2}\n"));
  }
}
