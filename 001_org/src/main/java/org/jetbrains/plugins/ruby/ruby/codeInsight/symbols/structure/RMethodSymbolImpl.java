package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;

/**
 * The symbol of a method declared in the source: "def obj.name" makes a class method, a plain def
 * an instance method, with the visibility in effect where it is defined.
 */
public class RMethodSymbolImpl extends PsiElementSymbol<RMethod> implements RMethodSymbol {

  public RMethodSymbolImpl(@NotNull final RMethod method, @Nullable final Symbol parent) {
    super(method, method.getName(), method instanceof RSingletonMethod ? Type.CLASS_METHOD : Type.INSTANCE_METHOD, parent);
  }

  @Override
  @NotNull
  public Visibility getVisibility() {
    return getPsiElement().getVisibility();
  }

  @Override
  public boolean isSynthetic() {
    return false;
  }
}
