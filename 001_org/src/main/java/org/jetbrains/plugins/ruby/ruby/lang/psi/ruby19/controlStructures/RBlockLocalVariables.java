package org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The block-local variables after ";" in |a; b, c|
 */
public interface RBlockLocalVariables extends RPsiElement {
}
