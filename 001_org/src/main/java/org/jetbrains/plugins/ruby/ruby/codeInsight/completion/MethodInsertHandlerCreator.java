package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Makes the handler that writes what follows a method's name once its completion item is chosen
 * (parentheses, a block, a template of its arguments...).
 */
public interface MethodInsertHandlerCreator {
  /**
   * @param declaration the method's declaration, null when it has none
   * @return the handler, null to insert the name alone
   */
  @Nullable
  RubyMethodInsertHandler createInsertHandler(@Nullable RPsiElement declaration);
}
