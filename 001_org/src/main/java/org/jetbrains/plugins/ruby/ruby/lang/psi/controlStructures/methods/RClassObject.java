package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The object before the dot of a singleton method's name: "self" in "def self.foo".
 */
public interface RClassObject extends RPsiElement {
  @Nullable
  RPsiElement getExpression();
}
