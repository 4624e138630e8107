package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

/**
 * A hash literal: {key => value, key: value}
 */
public interface RAssocList extends RExpression {
  /**
   * @return the pairs (and "**hash" parts) of the hash, in order
   */
  @NotNull
  List<RPsiElement> getElements();

  /**
   * @return the value of the first pair whose key text is the name, null if none
   */
  @Nullable
  PsiElement findValueByName(String name);

  /**
   * Adds a copy of the pair after the last element, on its own line.
   *
   * @return the pair as added
   */
  RAssoc addAssoc(RAssoc assoc);
}
