/*
 * An untyped duck type defined only by the symbols added to it. It keeps them in a set for listing
 * and in a name-keyed map for lookup, and addMember updates both. Copy-on-write and concurrent
 * collections let iteration see a snapshot while members are added. Equality compares member sets
 * regardless of order, and a readable member list is shown only in internal mode.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.util.StringBuilderSpinAllocator;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RDuckType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

public class RDuckTypeImpl extends RTypeBase implements RDuckType {
  /**
   * Holds each equal symbol once, kept in insertion order.
   */
  private final Set<Symbol> members = new CopyOnWriteArraySet<Symbol>();
  /**
   * When two members share a name, the later one replaces the earlier here. Both stay in members.
   */
  private final Map<String, Symbol> membersByName = new ConcurrentHashMap<String, Symbol>();

  public RDuckTypeImpl() {
  }

  public RDuckTypeImpl(final Collection<Symbol> members) {
    for (Symbol member : members) {
      addMember(member);
    }
  }

  public void clear() {
    members.clear();
    membersByName.clear();
  }

  @Override
  public RType addMember(@NotNull final Symbol member) {
    members.add(member);
    indexByName(member, member.getName());
    return this;
  }

  /**
   * Members with a null name go into the set but can never be found by getMemberForName.
   */
  private void indexByName(final @NotNull Symbol member, final @Nullable String memberName) {
    if (memberName == null) {
      return;
    }
    membersByName.put(memberName, member);
  }

  @Override
  public boolean isTyped() {
    return false;
  }

  @Override
  public @NotNull Collection<Symbol> getMembers(@NotNull SymbolFilter filter, PsiElement place) {
    return members;
  }

  @Override
  public @Nullable Symbol getMemberForName(@NotNull String name, @NotNull SymbolFilter filter, PsiElement place) {
    // Example: after adding two symbols both named "foo", this returns the second. A symbol
    // rejected by the filter yields null even if another "foo" exists.
    final Symbol symbol = membersByName.get(name);
    if (symbol == null || !filter.accept(symbol)) {
      return null;
    }
    // a member is not reported for its own declaration
    if (symbol.getPsiElement() == place) {
      return null;
    }
    return symbol;
  }


  @Override
  @NonNls 
  public String toString() {
    return "Duck type (" + members.size() + ")";
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final RDuckTypeImpl rUnionTypes = (RDuckTypeImpl)o;

    // Compares as unordered collections, so adding the same symbols in a different order still
    // gives equal types.
    return Comparing.haveEqualElements(members, rUnionTypes.members);
  }

  @Override
  public String getPresentableName() {
    // Outside internal mode there is no presentable name, and null is returned.
    if (ApplicationManager.getApplication().isInternal()) {

      final StringBuilder tempBuffer = StringBuilderSpinAllocator.alloc();
      try {
        tempBuffer.append("Duck type [");
        int index = 0;
        for (final Symbol member : members) {
          // Puts ", " before every name except the first. For members a and b the result is "Duck
          // type [a, b]".
          if(index++ != 0) {
            tempBuffer.append(", ");
          }
          tempBuffer.append(member.getName());
        }
        tempBuffer.append("]");
        return tempBuffer.toString();
      } finally {
        // Hands the buffer back to the allocator even if appending a name throws.
        StringBuilderSpinAllocator.dispose(tempBuffer);
      }
    }
    return null;
  }
}
