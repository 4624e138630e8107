package org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * ->(arguments) { statements }
 */
public interface RLambdaCall extends RExpression {
}
