package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * receiver[index]: a call of the method [] on the receiver
 */
public interface RArrayIndexing extends RExpression, RCall {
}
