package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * An element methods are defined in: a class, a module, a file.
 */
public interface RMethodHolder extends RPsiElement {
  /**
   * @return the methods defined directly in it
   */
  @NotNull
  List<RMethod> getMethods();
}
