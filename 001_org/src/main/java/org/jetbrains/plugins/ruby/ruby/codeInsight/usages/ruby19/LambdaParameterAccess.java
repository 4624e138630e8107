package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19;

import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ParameterAccess;

/**
 * The declaration of a parameter of a lambda, "x" in "->(x) { ... }".
 */
public interface LambdaParameterAccess extends ParameterAccess {
}
