package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.openapi.util.text.StringUtil;
import java.util.LinkedList;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.AliasSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;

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

  public static boolean isClassOrModuleSymbol(@Nullable final Type type) {
    return Types.MODULE_OR_CLASS.contains(type);
  }

  /**
   * The names from the top of the tree down to the symbol, joined with "::" (files and unnamed
   * symbols left out), e.g. "A::B::C".
   */
  @NotNull
  public static String getSymbolFullPath(@NotNull final Symbol symbol) {
    return StringUtil.join(getPathNames(symbol), RNameUtilCore.SYMBOL_DELIMITER);
  }

  /**
   * As the full path, but a method-like symbol is joined to its owner with ".", e.g. "A::B.foo",
   * the form method names are registered under.
   */
  @NotNull
  public static String getSymbolFullQualifiedName(@NotNull final Symbol symbol) {
    final List<String> names = getPathNames(symbol);
    if (!Types.METHODS_LIKE.contains(symbol.getType()) || names.size() < 2) {
      return StringUtil.join(names, RNameUtilCore.SYMBOL_DELIMITER);
    }
    final String owner = StringUtil.join(names.subList(0, names.size() - 1), RNameUtilCore.SYMBOL_DELIMITER);
    return owner + "." + names.get(names.size() - 1);
  }

  @NotNull
  private static List<String> getPathNames(@NotNull final Symbol symbol) {
    final LinkedList<String> names = new LinkedList<String>();
    for (Symbol current = symbol; current != null; current = current.getParentSymbol()) {
      final String name = current.getName();
      if (current.getType() != Type.FILE && name != null && name.length() > 0) {
        names.addFirst(name);
      }
    }
    return names;
  }
}
