/*
 * Stands for a value of unknown type as one shared instance: it is untyped, has no members and no
 * name, and adding a member yields a new duck type holding that member, leaving the shared
 * instance unchanged.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

/**
 * The type of a value nothing is known of: it has no members. A member seen in use makes it a
 * duck type.
 */
public class REmptyType extends RTypeBase {
  public static final REmptyType INSTANCE = new REmptyType();

  /**
   * The private constructor keeps INSTANCE the only object of this class.
   */
  private REmptyType() {
  }

  public boolean isTyped() {
    return false;
  }

  @NotNull
  public Collection<Symbol> getMembers(@NotNull final SymbolFilter filter, final PsiElement place) {
    return Collections.emptyList();
  }

  @Nullable
  public Symbol getMemberForName(@NotNull final String name, @NotNull final SymbolFilter filter, final PsiElement place) {
    return null;
  }

  @Override
  public RType addMember(final Symbol member) {
    // Unlike the base class, which returns itself, this builds a fresh duck type, so the shared
    // instance never gains members.
    return new RDuckTypeImpl().addMember(member);
  }

  @Nullable
  public String getPresentableName() {
    // A union renders this missing name as <unknown>.
    return null;
  }

  @Override
  public String toString() {
    return "Empty type";
  }
}
