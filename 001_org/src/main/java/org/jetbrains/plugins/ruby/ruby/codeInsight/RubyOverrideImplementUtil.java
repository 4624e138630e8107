package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyInheritanceIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriden.RubySuperMethodsSearch;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriding.RubyOverridingMethodsSearch;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

/**
 * What overrides what: the methods a method overrides and is overridden by, and the classes and
 * modules derived from a class or module (subclasses, and those that include or extend a module).
 */
public class RubyOverrideImplementUtil {
  private RubyOverrideImplementUtil() {
  }

  @NotNull
  public static Collection<RMethod> getSuperMethods(@NotNull final RMethod method) {
    return RubySuperMethodsSearch.search(method).findAll();
  }

  /**
   * @return the methods overriding a method, or the classes and modules derived from a class or
   * module
   */
  @NotNull
  public static Collection<PsiElement> getOverridingElements(@NotNull final RContainer container) {
    final List<PsiElement> result = new ArrayList<PsiElement>();
    if (container instanceof RMethod) {
      result.addAll(RubyOverridingMethodsSearch.search((RMethod) container).findAll());
    } else {
      final Set<RContainer> derived = new LinkedHashSet<RContainer>();
      addDerivedModulesOrClasses(container, derived);
      result.addAll(derived);
    }
    return result;
  }

  /**
   * Adds the classes and modules derived from the container, directly or through others, found
   * through the inheritance index and checked by their superclass or include/extend calls.
   */
  public static void addDerivedModulesOrClasses(@NotNull final RContainer container, @NotNull final Collection<RContainer> result) {
    final Project project = container.getProject();
    final String name = container.getName();
    if (name == null || DumbService.getInstance(project).isDumb()) return;
    final List<String> path = RContainerPresentationUtil.getContainerPath(container);
    final Symbol symbol = SymbolUtil.getSymbolByContainer(container);
    final String symbolPath = symbol != null ? SymbolUtil.getSymbolFullPath(symbol) : null;
    for (RContainer candidate : RubyInheritanceIndex.find(project, name, GlobalSearchScope.allScope(project))) {
      if (candidate == container || result.contains(candidate) || !derivesFrom(candidate, path, symbolPath)) continue;
      result.add(candidate);
      addDerivedModulesOrClasses(candidate, result);
    }
  }

  private static boolean derivesFrom(@NotNull final RContainer candidate, @NotNull final List<String> path, final String symbolPath) {
    if (candidate instanceof RClass && symbolPath != null) {
      final Symbol superClass = ((RClass) candidate).resolveSuperClassSymbol(candidate);
      if (superClass != null && SymbolUtil.getSymbolFullPath(superClass).equals(symbolPath)) return true;
    }
    for (RCall call : RContainerUtil.selectElementsByType(candidate.getStructureElements(), RCall.class)) {
      if (!RubyCallTypes.isIncludeCall(call) && !RubyCallTypes.isExtendCall(call)) continue;
      for (RPsiElement module : call.getArguments()) {
        final List<String> modulePath = RNameUtilCore.getPath(module);
        // a name as written may leave out the outer modules: B stands for A::B
        if (!modulePath.isEmpty() && modulePath.size() <= path.size() &&
            path.subList(path.size() - modulePath.size(), path.size()).equals(modulePath)) {
          return true;
        }
      }
    }
    return false;
  }
}
