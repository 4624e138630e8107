package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The name of a class, module or method as written after its keyword, maybe with a path (A::B).
 */
public interface RName extends RPsiElement {
  /**
   * Replaces the last part of the name (the method name, or the constant after ::) with the given one
   */
  void setName(String name);
}
