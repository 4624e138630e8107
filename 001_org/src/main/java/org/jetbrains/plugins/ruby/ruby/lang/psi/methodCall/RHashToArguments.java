package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * **hash in arguments
 */
public interface RHashToArguments extends RPsiElement {
}
