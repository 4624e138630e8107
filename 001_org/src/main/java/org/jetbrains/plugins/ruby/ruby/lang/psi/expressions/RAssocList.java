package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A hash literal: {key => value, key: value}
 */
public interface RAssocList extends RExpression {
  /**
   * @return the pairs (and "**hash" parts) of the hash, in order
   */
  @NotNull
  List<RPsiElement> getElements();
}
