package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * An element its fields (@a, @@b) belong to: a class, a module, a file.
 */
public interface RFieldHolder extends RPsiElement {
}
