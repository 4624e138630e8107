package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * An element that holds definitions: a file, a class, a module or a method.
 */
public interface RContainer extends RPsiElement {
}
