package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

/**
 * The variables of a scope holder as its control flow defines them at each point.
 */
public interface Scope {
  /**
   * The variables defined where the anchor element is reached.
   */
  @NotNull
  Collection<ScopeVariable> getDeclaredVariables(@NotNull PsiElement anchorElement);

  /**
   * The variables defined at the end of the scope.
   */
  Collection<ScopeVariable> getAllDeclaredVariables();

  @Nullable
  ScopeVariable getDeclaredVariable(@NotNull PsiElement anchorElement, @NotNull String name);

  /**
   * A variable the anchor can see that is declared without an assignment (as by a regexp match),
   * null when there is none before the anchor.
   */
  @Nullable
  RIdentifier getImplicitLocalVariable(@NotNull PsiElement anchorElement, @NotNull String name);

  List<RIdentifier> getImplicitLocalVariables(@NotNull PsiElement scope);

  @NotNull
  ScopeHolder getScopeHolder();

  /**
   * True when the scope was too complex to analyse; it then reports no variables.
   */
  boolean dfaFailed();
}
