package org.jetbrains.plugins.ruby.ruby.lang.hierarchy.treestructures;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * The direct supertype and subtypes of a class or module, as the hierarchy trees show them.
 */
class RubyTypeHierarchyUtil {
  private RubyTypeHierarchyUtil() {
  }

  /**
   * @return the class a class extends, where the project declares it; null for a module
   */
  @Nullable
  static RClass getSuperClass(@NotNull final RContainer container) {
    if (!(container instanceof RClass)) {
      return null;
    }
    final Symbol symbol = ((RClass) container).resolveSuperClassSymbol(container);
    final PsiElement element = symbol != null ? symbol.getPsiElement() : null;
    return element instanceof RClass && element != container ? (RClass) element : null;
  }

  /**
   * @return the classes extending it and the classes and modules including or extending it, directly
   */
  @NotNull
  static List<RContainer> getDirectSubTypes(@NotNull final RContainer container) {
    final List<RContainer> derived = new ArrayList<RContainer>();
    RubyOverrideImplementUtil.addDerivedModulesOrClasses(container, derived);
    final List<RContainer> direct = new ArrayList<RContainer>();
    for (RContainer each : derived) {
      final RClass superClass = getSuperClass(each);
      // those whose superclass is another derived one hang below it
      if (superClass == null || superClass == container || !derived.contains(superClass)) {
        direct.add(each);
      }
    }
    return direct;
  }
}
