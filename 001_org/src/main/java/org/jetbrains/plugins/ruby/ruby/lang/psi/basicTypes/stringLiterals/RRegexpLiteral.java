package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals;

/**
 * A regular expression: /a+/i, %r{a+}.
 */
public interface RRegexpLiteral extends RStringLiteral {
}
