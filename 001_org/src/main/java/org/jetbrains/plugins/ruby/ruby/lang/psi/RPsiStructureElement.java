package org.jetbrains.plugins.ruby.ruby.lang.psi;

/**
 * An element that is part of a container's structure: a class, a module, a method, a call that
 * declares something.
 */
public interface RPsiStructureElement extends RPsiElement {
}
