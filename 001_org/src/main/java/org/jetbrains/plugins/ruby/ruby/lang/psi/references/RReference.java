/*
 * A reference expression, receiver.value or receiver::value, that may also stand for a call.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.references;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * receiver.value or receiver::value
 */
public interface RReference extends RExpression, RPossibleCall {
  /**
   * May be null, like the value, so callers must check both.
   */
  @Nullable
  RPsiElement getReceiver();

  @Nullable
  RPsiElement getValue();
}
