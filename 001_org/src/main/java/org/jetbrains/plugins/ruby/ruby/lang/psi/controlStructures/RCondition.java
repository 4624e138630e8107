package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The condition of if, unless, while, until, elsif, of a modifier statement or a ternary; its
 * child is the condition's expression.
 */
public interface RCondition extends RPsiElement {
}
