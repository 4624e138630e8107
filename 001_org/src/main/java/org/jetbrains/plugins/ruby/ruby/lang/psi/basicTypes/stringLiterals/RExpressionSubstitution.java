package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * #{code} or #@variable inside a string-like literal
 */
public interface RExpressionSubstitution extends RPsiElement {
}
