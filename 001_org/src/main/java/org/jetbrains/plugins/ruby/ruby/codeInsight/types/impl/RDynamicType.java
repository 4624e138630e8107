package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import com.intellij.openapi.util.Condition;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RSymbolBasedTypeComputable;

/**
 * The type of an object that answers calls it has no declared method for (e.g. Builder::XmlMarkup):
 * a symbol type whose members accepted by one of the added conditions are dynamic, and calls of
 * them have the type the members' return type computable gives (the empty type when none is set).
 */
public class RDynamicType extends RSymbolTypeImpl {
  private final List<Condition<Symbol>> myDynamicMembers = new ArrayList<Condition<Symbol>>();
  private RSymbolBasedTypeComputable myMembersReturnTypeComputable;

  public RDynamicType(@NotNull Symbol symbol, Context context) {
    super(symbol, context);
  }

  public void addDynamicMembers(@NotNull Condition<Symbol> condition) {
    myDynamicMembers.add(condition);
  }

  public void setMembersReturnTypeComputable(@Nullable RSymbolBasedTypeComputable computable) {
    myMembersReturnTypeComputable = computable;
  }

  public boolean isDynamicMember(@NotNull Symbol member) {
    for (Condition<Symbol> condition : myDynamicMembers) {
      if (condition.value(member)) return true;
    }
    return false;
  }

  @NotNull
  public RType getMemberReturnType(@NotNull Symbol member) {
    final RType type = myMembersReturnTypeComputable != null ? myMembersReturnTypeComputable.getType(member, myContext) : null;
    return type != null ? type : REmptyType.INSTANCE;
  }
}
