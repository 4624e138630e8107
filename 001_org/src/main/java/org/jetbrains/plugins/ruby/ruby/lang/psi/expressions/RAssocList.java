package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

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

  /**
   * @return the value of the pair whose key is the name, or null
   */
  PsiElement findValueByName(String name);

  /**
   * Adds the pair at the end of the list.
   *
   * @return the pair now in the list
   */
  RAssoc addAssoc(RAssoc assoc);
}
