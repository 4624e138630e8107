/*
 * Models an else branch, as returned by unless statements and body statements.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * else statements
 */
public interface RElseBlock extends RPsiElement {
  /**
   * May be null, so check it before reading statements.
   */
  @Nullable
  RCompoundStatement getBody();
}
