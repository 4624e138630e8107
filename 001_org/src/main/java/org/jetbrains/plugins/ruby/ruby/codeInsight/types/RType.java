package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;

/**
 * The inferred type of a Ruby expression: what members (methods, fields...) a value may have,
 * as seen from a place in the source.
 */
public interface RType {
  /**
   * False for types known only from how the value is used.
   */
  boolean isTyped();

  @NotNull
  Collection<Symbol> getMembers(@NotNull SymbolFilter filter, PsiElement place);

  @Nullable
  Symbol getMemberForName(@NotNull String name, @NotNull SymbolFilter filter, PsiElement place);

  Collection<Symbol> getMembersForPrefix(@NotNull String prefix, @NotNull SymbolFilter filter, @Nullable PsiElement place);

  /**
   * The completion group a member of this type is listed in.
   */
  RubyCompletionGrouping getGroupForMember(Symbol member);

  /**
   * The type after the value was seen to have the member: this type or a new one.
   */
  RType addMember(Symbol member);

  /**
   * How deeply the type is nested of other types; a plain type has height 1.
   */
  int getHeight();

  /**
   * A name to show for the type, null when there is none.
   */
  @Nullable
  String getPresentableName();
}
