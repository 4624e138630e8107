package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RUnionType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;

/**
 * @See RUnionType
 */
public class RUnionTypeImpl extends RTypeBase implements RUnionType {

  private static final String UNKNOWN_NAME = "<unknown>";


  public static RType createUnionType(@NotNull RType type1, @NotNull RType type2) {
    // Height grows by one per nesting level, so two parts of height 3 still combine into a
    // union of height 4, while any part above 3 yields REmptyType.
    if (Math.max(type1.getHeight(), type2.getHeight()) > 3) {
      // The size of types is limited: a too big one is replaced by the empty type.
      return REmptyType.INSTANCE;
    }

    return new RUnionTypeImpl(type1, type2);
  }

  public final RType myType1;
  public final RType myType2;

  private RUnionTypeImpl(@NotNull RType type1, @NotNull RType type2) {
    myType1 = type1;
    myType2 = type2;
  }

  @Override
  @NotNull
  public Collection<Symbol> getMembers(@NotNull SymbolFilter filter, PsiElement place) {
    ProgressManager.checkCanceled();
    return RTypeUtil.union(myType1.getMembers(filter, place),
                                  myType2.getMembers(filter, place));
  }


  @Override
  @Nullable
  public Symbol getMemberForName(@NotNull String name, @NotNull SymbolFilter filter, PsiElement place) {
    ProgressManager.checkCanceled();
    return RTypeUtil.union(myType1.getMemberForName(name, filter, place),
                                  myType2.getMemberForName(name, filter, place));
  }

  @Override
  public boolean isTyped() {
    // One typed side is enough to treat the whole union as typed.
    return myType1.isTyped() || myType2.isTyped();
  }

  public boolean containsType(RType type) {
    return containsTypeOrEqual(myType1, type) || containsTypeOrEqual(myType2, type);
  }

  private static boolean containsTypeOrEqual(RType type, RType another) {
    // Recurses into nested unions, so a type is found at any depth of the tree, not only
    // among the direct parts.
    return (type instanceof RUnionTypeImpl && ((RUnionTypeImpl)type).containsType(another)) || type.equals(another);
  }

  @Override
  @NotNull
  public RType getType1() {
    return myType1;
  }

  @Override
  @NotNull
  public RType getType2() {
    return myType2;
  }

  @Override
  public int getHeight() {
    return 1 + Math.max(myType1.getHeight(), myType2.getHeight());
  }

  @Override
  public String toString() {
    return getPresentableName();
  }

  @Override
  public String getPresentableName() {
    final String name1 = myType1.getPresentableName();
    final String name2 = myType2.getPresentableName();

    // Null only when neither side has a name; one missing side renders as "<unknown>", e.g. "Foo
    // or <unknown>".
    if (name1 == null && name2 == null) {
      return null;
    }

    return new StringBuilder()
      .append(name1 != null ? name1 : UNKNOWN_NAME).append(" or ")
      .append(name2 != null ? name2 : UNKNOWN_NAME).toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) return false;

    RUnionTypeImpl rType = (RUnionTypeImpl) o;

    // Operand order is ignored: "A or B" equals "B or A".
    return myType1.equals(rType.myType1) && myType2.equals(rType.myType2) ||
           myType2.equals(rType.myType1) && myType1.equals(rType.myType2);
  }

  @Override
  public int hashCode() {
    return myType1.hashCode() + myType2.hashCode();
  }

  @Override
  public RubyCompletionGrouping getGroupForMember(Symbol member) {
    RubyCompletionGrouping grouping = myType1.getGroupForMember(member);

    // The first type's specific group takes precedence; the second is asked only when the first
    // reports GENERAL.
    if (grouping != RubyCompletionGrouping.GENERAL) {
      return grouping;
    }

    return myType2.getGroupForMember(member);
  }
}
