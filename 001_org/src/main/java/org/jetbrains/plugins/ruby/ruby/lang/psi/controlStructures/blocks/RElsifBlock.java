/*
 * Models an elsif branch as a conditional statement, so its condition comes through that
 * interface.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;

/**
 * elsif condition then statements
 */
public interface RElsifBlock extends RConditionalStatement {
  /**
   * May be null, so check it before reading statements.
   */
  @Nullable
  RCompoundStatement getBody();
}
