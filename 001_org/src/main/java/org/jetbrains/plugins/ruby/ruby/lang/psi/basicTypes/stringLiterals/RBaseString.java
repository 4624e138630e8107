package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals;

/**
 * A quoted string: 'a', "a #{b}", %q(a), %Q(a), `a`.
 */
public interface RBaseString extends RStringLiteral {
}
