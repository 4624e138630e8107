package org.jetbrains.plugins.ruby.ruby.lang.psi;

/**
 * A statement an inspection's warnings inside it can be suppressed for with a comment put before it
 * (if, when).
 */
public interface RubySuppressionHolder extends RPsiElement {
}
