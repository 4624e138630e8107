package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The body of a method, class, module or begin: statements with rescue, else and ensure parts
 */
public interface RBodyStatement extends RPsiElement {
}
