package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * yield [arguments]
 */
public interface RYieldStatement extends RPsiElement {
}
