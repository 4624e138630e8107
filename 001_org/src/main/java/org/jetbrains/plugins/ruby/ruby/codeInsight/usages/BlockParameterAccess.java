package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

/**
 * The declaration of a block variable, "x" in "each { |x| ... }".
 */
public interface BlockParameterAccess extends ParameterAccess {
}
