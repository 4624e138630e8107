package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A statement closed by end: if, unless, while, until, for, case, begin, do ... end.
 */
public interface RBlockStatement extends RPsiElement {
  /**
   * @return the closing end, null while it is missing
   */
  @Nullable
  ASTNode getEndToken();
}
