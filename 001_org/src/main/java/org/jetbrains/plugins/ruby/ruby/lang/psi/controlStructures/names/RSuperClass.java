package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * < SuperClass of a class
 */
public interface RSuperClass extends RPsiElement {
}
