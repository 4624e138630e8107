/*
 * Base for types that wrap another RType and forward typedness, member lookup, prefix completion,
 * completion grouping and height to it. The wrapped type lives in myOriginalType, and subclasses
 * can read it directly or through getOriginalType. addMember replaces the wrapped type with
 * whatever its own addMember returns, while the wrapper keeps being the object callers hold.
 * Equality looks only at the wrapped types.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

public abstract class RDelegatedType implements RType {
  /**
   * Not final, because addMember swaps in the result of the wrapped type's own addMember.
   */
  protected RType myOriginalType;

  public RDelegatedType(final @NotNull RType originalType) {
    myOriginalType = originalType;
  }

  public RType getOriginalType() {
    return myOriginalType;
  }

  @Override
  public boolean isTyped() {
    return myOriginalType.isTyped();
  }

  @Override
  @NotNull
  public Collection<Symbol> getMembers(@NotNull SymbolFilter filter, PsiElement place) {
    return myOriginalType.getMembers(filter, place);
  }

  @Override
  public @Nullable Symbol getMemberForName(@NotNull String name, @NotNull SymbolFilter filter, PsiElement place) {
    return myOriginalType.getMemberForName(name, filter, place);
  }

  @Override
  public Collection<Symbol> getMembersForPrefix(@NotNull final String prefix,
                                                @NotNull final SymbolFilter filter,
                                                @Nullable PsiElement place) {
    return myOriginalType.getMembersForPrefix(prefix, filter, place);
  }

  @Override
  public RubyCompletionGrouping getGroupForMember(Symbol member) {
    return myOriginalType.getGroupForMember(member);
  }

  @Override
  public RType addMember(Symbol member) {
    // The wrapped type may return a new instance rather than itself. Storing the result keeps
    // later lookups on the updated type, and returning this keeps callers on the wrapper.
    myOriginalType = myOriginalType.addMember(member);
    return this;
  }

  @Override
  public int getHeight() {
    return myOriginalType.getHeight();
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    // The instanceof test accepts any subclass. So wrappers of different classes around equal
    // types compare as equal.
    if (o == null || !(o instanceof RDelegatedType)) return false;

    final RDelegatedType rDelegatedType = (RDelegatedType)o;

    return myOriginalType.equals(rDelegatedType.myOriginalType);
  }
}
