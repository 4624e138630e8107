/*
 * Adds two things to a Rails helper module's symbol: the built-in ActionView::Helpers modules as
 * implicit includes, and the application's named routes as methods. getImplicitIncludes puts the
 * result of findBuiltInHelperModules before the Rails module that the base class adds.
 * hasNamedRoutes returning true makes the base processChildrenInner hand out name_path and
 * name_url methods. findBuiltInHelperModules walks the class and module name index over all
 * scopes, keeps only modules nested directly in ActionView::Helpers, and returns them sorted by
 * name.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

/**
 * Symbol of a helper module of the application: its methods run in views, so the built-in view
 * helpers (ActionView::Helpers::*) and the named routes are its methods too.
 */
public class HelperSymbol extends RailsClassModuleSymbol {
  /**
   * Compared with the first two segments of a container's path; a module qualifies only when its
   * whole path has exactly three segments.
   */
  private static final List<String> BUILT_IN_HELPERS_PATH = Arrays.asList("ActionView", "Helpers");

  public HelperSymbol(@NotNull final RailsApp app, @NotNull final RModule helperModule) {
    super(app, helperModule);
  }

  @Override
  protected boolean hasNamedRoutes() {
    // With true, RailsClassModuleSymbol.processChildrenInner follows the ordinary children with a
    // _path and a _url method for every named route.
    return true;
  }

  @NotNull
  @Override
  public Collection<Symbol> getImplicitIncludes() {
    // Built-in helpers come first and the base includes (the Rails module) after them, so
    // FormHelper precedes Rails in the list.
    final List<Symbol> result = new ArrayList<Symbol>(findBuiltInHelperModules(getProject()));
    result.addAll(super.getImplicitIncludes());
    return result;
  }

  /**
   * The modules right inside ActionView::Helpers (FormHelper, UrlHelper...) that the project and
   * its gems hold, sorted by name.
   */
  @NotNull
  public static List<Symbol> findBuiltInHelperModules(@NotNull final Project project) {
    final List<Symbol> result = new ArrayList<Symbol>();
    // The index cannot be queried while indexing runs, so the list is empty and the includes hold
    // only the Rails module until a later call.
    if (DumbService.getInstance(project).isDumb()) return result;
    final List<RContainer> modules = new ArrayList<RContainer>();
    for (RContainer container : RubyClassModuleNameIndex.getAll(project, GlobalSearchScope.allScope(project))) {
      final List<String> path = RContainerPresentationUtil.getContainerPath(container);
      // ActionView::Helpers::FormHelper has the path [ActionView, Helpers, FormHelper] (size 3)
      // and is kept. ActionView::Helpers (size 2) and ActionView::Helpers::FormHelper::X (size 4)
      // are not, and classes fail the type check.
      if (container.getSymbolType() == Type.MODULE && path.size() == 3 && path.subList(0, 2).equals(BUILT_IN_HELPERS_PATH)) {
        modules.add(container);
      }
    }
    // Sorting by name makes the order independent of the order the index returns.
    modules.sort((m1, m2) -> m1.getName().compareTo(m2.getName()));
    for (RContainer module : modules) {
      result.add(SymbolUtil.getSymbolByContainer(module));
    }
    return result;
  }
}
