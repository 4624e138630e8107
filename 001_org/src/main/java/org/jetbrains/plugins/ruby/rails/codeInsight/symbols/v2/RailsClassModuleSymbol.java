package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsSymbolProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.routes.RouteParser;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbolWithMixins;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;

/**
 * Symbol of a class or module of a Rails application that Rails gives more than its source says:
 * superclasses, includes and extends it is given at run time (each kind of class names its own),
 * the Rails module, and, where the kind of class can call them, the named routes of the
 * application (login_path, login_url for a route declared with :as => 'login').
 */
public class RailsClassModuleSymbol extends ClassModuleSymbolWithMixins {
  @NotNull protected final RailsApp myApp;

  public RailsClassModuleSymbol(@NotNull final RailsApp app, @NotNull final RContainer container) {
    super(container, getParentSymbol(container));
    myApp = app;
  }

  @Nullable
  private static Symbol getParentSymbol(@NotNull final RContainer container) {
    final RContainer parent = container.getParentContainer();
    return parent instanceof RTopLevelContainer ? null : SymbolUtil.getSymbolByContainer(parent);
  }

  @NotNull
  public RailsApp getApp() {
    return myApp;
  }

  /**
   * Whether the named routes are methods of this kind of class (controllers, helpers, mailers,
   * tests).
   */
  protected boolean hasNamedRoutes() {
    return false;
  }

  @Override
  public boolean processChildrenInner(final SymbolPsiProcessor processor, final PsiElement invocationPoint) {
    if (!super.processChildrenInner(processor, invocationPoint)) return false;
    //noinspection unchecked
    return !hasNamedRoutes() || processNamedRoutes((Processor<Symbol>) (Processor) processor, this, myApp);
  }

  /**
   * The classes and modules of the given names that the project holds, in that order.
   */
  @NotNull
  protected Collection<Symbol> findAll(@NotNull final Type type, @NotNull final String... names) {
    final List<Symbol> result = new ArrayList<Symbol>();
    for (String name : names) {
      final Symbol symbol = SymbolUtil.findSymbol(getProject(), type, name, null);
      if (symbol != null) result.add(symbol);
    }
    return result;
  }

  @NotNull
  @Override
  public Collection<Symbol> getImplicitIncludes() {
    final List<Symbol> result = new ArrayList<Symbol>();
    includeRailsModule(getProject(), result);
    return result;
  }

  /**
   * Adds the Rails module, when the project holds it.
   */
  public static void includeRailsModule(@NotNull final Project project, @NotNull final Collection<Symbol> included) {
    final Symbol rails = SymbolUtil.findSymbol(project, Type.MODULE, "Rails", null);
    if (rails != null) included.add(rails);
  }

  /**
   * Hands the processor a name_path and a name_url method for each named route of the
   * application's routes file (see RouteParser), declared by the route's call; false when the
   * processor stopped.
   */
  public static boolean processNamedRoutes(@NotNull final Processor<Symbol> processor, @NotNull final Symbol parent,
                                           @NotNull final RailsApp app) {
    final RouteParser routeParser = RouteParser.getInstance(app.getModule());
    for (String name : routeParser.getNamedRoutes()) {
      final RCall declaration = routeParser.getDeclaration(name);
      for (String suffix : new String[]{RailsSymbolProvider.ROUTES_PATH_SUFFIX, RailsSymbolProvider.ROUTES_URL_SUFFIX}) {
        if (!processor.process(new PsiElementSymbol<RPsiElement>(declaration, name + suffix, Type.INSTANCE_METHOD, parent))) return false;
      }
    }
    return true;
  }

  /**
   * The name a symbol or string argument gives (as for :as, "as" and 'as').
   */
  @Nullable
  protected static String nameOf(@Nullable final String text) {
    return text != null && text.startsWith(":") ? text.substring(1) : text;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " " + getName();
  }
}
