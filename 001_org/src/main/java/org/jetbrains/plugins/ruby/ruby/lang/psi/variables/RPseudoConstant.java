package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * self, nil, true, false, __FILE__, __LINE__
 */
public interface RPseudoConstant extends RExpression {
}
