package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

/**
 * The type inferred for a Ruby expression.
 */
public interface RType {
}
