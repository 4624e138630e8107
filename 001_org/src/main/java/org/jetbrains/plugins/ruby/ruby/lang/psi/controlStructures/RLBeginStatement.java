package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * BEGIN { statements }
 */
public interface RLBeginStatement extends RPsiElement {
}
