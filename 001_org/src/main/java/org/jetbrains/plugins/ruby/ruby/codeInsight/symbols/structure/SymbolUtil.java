package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.AliasSymbol;

/**
 * Lookups in the symbol tree.
 */
public class SymbolUtil {
  private SymbolUtil() {
  }

  /**
   * The method an alias names by its old name, among the methods of the alias's parent; null when
   * the symbol is no alias or the method is not there.
   */
  @Nullable
  public static Symbol getMethodSymbolByAlias(@Nullable final Symbol alias) {
    if (alias == null || alias.getType() != Type.ALIAS || !(alias instanceof AliasSymbol)) return null;
    final String oldName = ((AliasSymbol)alias).getOldName();
    final Symbol parent = alias.getParentSymbol();
    if (oldName == null || parent == null) return null;
    for (Symbol method : parent.getChildren(Types.METHODS, alias.getPsiElement())) {
      if (oldName.equals(method.getName())) return method;
    }
    return null;
  }
}
