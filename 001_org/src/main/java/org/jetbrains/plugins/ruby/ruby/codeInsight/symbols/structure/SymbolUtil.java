package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import java.util.LinkedList;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.AliasSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.TopLevelSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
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

  @NotNull
  public static TypeSet getClassTypes() {
    return Type.CLASS.asSet();
  }

  @NotNull
  public static TypeSet getModuleTypes() {
    return Type.MODULE.asSet();
  }

  /**
   * The symbol a qualified name, e.g. [A, B, C], names as seen from the anchor: its first name is
   * looked up among the children of the anchor, then of each symbol above it, and the rest is
   * followed down through classes and modules. The last name must be of one of the given types.
   */
  @Nullable
  public static Symbol findSymbol(@Nullable final Symbol anchor, @NotNull final List<String> path,
                                  @NotNull final TypeSet types, @Nullable final PsiElement invocationPoint) {
    if (path.isEmpty()) return null;
    for (Symbol scope = anchor; scope != null; scope = scope.getParentSymbol()) {
      Symbol current = scope;
      for (int i = 0; i < path.size() && current != null; i++) {
        current = findChild(current, path.get(i), i == path.size() - 1 ? types : Types.MODULE_OR_CLASS, invocationPoint);
      }
      if (current != null) return current;
    }
    return null;
  }

  @Nullable
  private static Symbol findChild(@NotNull final Symbol parent, @NotNull final String name, @NotNull final TypeSet types,
                                  @Nullable final PsiElement invocationPoint) {
    for (Symbol child : parent.getChildren().getSymbolsOfTypes(types, invocationPoint)) {
      if (name.equals(child.getName())) return child;
    }
    return null;
  }

  /**
   * @return the symbol of a container: a file's TopLevelSymbol, a method's symbol or a class's or
   * module's symbol, under the symbols of the containers around it; null for null
   */
  @Nullable
  public static Symbol getSymbolByContainer(@Nullable final RContainer container) {
    if (container == null) {
      return null;
    }
    final RContainer parent = container instanceof RTopLevelContainer ? null : container.getParentContainer();
    return getSymbolByContainer(container, getSymbolByContainer(parent));
  }

  /**
   * @return the symbol of a container under the given parent symbol (a file's symbol has none)
   */
  @NotNull
  public static Symbol getSymbolByContainer(@NotNull final RContainer container, @Nullable final Symbol parent) {
    if (container instanceof RTopLevelContainer) {
      return new TopLevelSymbol((RTopLevelContainer)container);
    }
    if (container instanceof RMethod) {
      return new RMethodSymbolImpl((RMethod)container, parent);
    }
    return new ClassModuleSymbol(container, parent);
  }

  /**
   * @return the symbol of a file
   */
  @NotNull
  public static TopLevelSymbol getRootSymbol(@NotNull final RFile file) {
    return new TopLevelSymbol(file);
  }
}
