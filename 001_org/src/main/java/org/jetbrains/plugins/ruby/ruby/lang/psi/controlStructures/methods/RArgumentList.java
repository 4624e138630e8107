package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The parameters of a method: (a, b = 1, *c, &d) or a, b without parentheses.
 */
public interface RArgumentList extends RPsiElement {
  /**
   * @return the parameters, in order
   */
  @NotNull
  List<RArgument> getArguments();

  /**
   * @param includeDefaultArgs whether default values are shown
   * @return the parameters as shown to users: (a, b = 1, *c)
   */
  @NotNull
  String getPresentableName(boolean includeDefaultArgs);
}
