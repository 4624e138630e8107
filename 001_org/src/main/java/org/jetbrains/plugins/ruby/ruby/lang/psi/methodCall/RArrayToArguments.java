package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * *array in arguments
 */
public interface RArrayToArguments extends RPsiElement {
}
