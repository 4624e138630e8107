package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19;

import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ParameterAccess;

/**
 * The declaration of a block-local variable, "y" in "{ |x; y| ... }"; its scope is the code block.
 */
public interface BlockCallLocalVariableAccess extends ParameterAccess {
}
