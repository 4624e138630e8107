package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

/**
 * What most types share: members by prefix are taken from all members, members fall in the
 * general completion group, a member seen in use adds nothing to a type, and the type is plain.
 */
public abstract class RTypeBase implements RType {
  public Collection<Symbol> getMembersForPrefix(@NotNull final String prefix, @NotNull final SymbolFilter filter, @Nullable final PsiElement place) {
    final List<Symbol> result = new ArrayList<Symbol>();
    for (Symbol member : getMembers(filter, place)) {
      final String name = member.getName();
      if (name != null && name.startsWith(prefix)) {
        result.add(member);
      }
    }
    return result;
  }

  public RubyCompletionGrouping getGroupForMember(final Symbol member) {
    return RubyCompletionGrouping.GENERAL;
  }

  public RType addMember(final Symbol member) {
    return this;
  }

  public int getHeight() {
    return 1;
  }
}
