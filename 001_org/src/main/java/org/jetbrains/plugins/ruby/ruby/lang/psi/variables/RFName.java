package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * An operator or setter used as a method name
 */
public interface RFName extends RPsiElement {
}
