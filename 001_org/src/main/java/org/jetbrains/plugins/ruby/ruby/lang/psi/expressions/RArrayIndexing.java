package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import java.util.List;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * receiver[index]: a call of the method [] on the receiver
 */
public interface RArrayIndexing extends RExpression, RCall {
  /**
   * @return the indexes between the brackets, in order
   */
  List<RPsiElement> getIndexes();
}
