package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A word or symbol list: %w[a b], %i[a b]
 */
public interface RWords extends RExpression {
}
