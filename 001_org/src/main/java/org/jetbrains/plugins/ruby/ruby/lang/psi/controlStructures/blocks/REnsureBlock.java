/*
 * Models the ensure part that a body statement may have.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * ensure statements
 */
public interface REnsureBlock extends RPsiElement {
  /**
   * May be null, so check it before reading statements.
   */
  @Nullable
  RCompoundStatement getBody();
}
