package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A method call: name args, receiver.name(args)
 */
public interface RCall extends RExpression {
}
