package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * &proc in arguments, passed as the block
 */
public interface RArgumentToBlock extends RPsiElement {
}
