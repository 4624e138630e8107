/*
 * Builds the symbol of a controller class on top of RailsClassModuleSymbol. processChildrenInner
 * lists the base children first, then one helper-method symbol for each name passed to
 * helper_method. getImplicitIncludes puts the controller's own helper and the application helper
 * ahead of the base includes, and the implicit superclass is ActionController::Base. Processing
 * stops as soon as the processor returns false.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsSymbolTypes;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Symbol of a controller class: its actions and methods, the named routes, and the names its
 * helper_method calls hand to the views; it includes its own helper and the application helper.
 */
public class ControllerSymbol extends RailsClassModuleSymbol {
  /**
   * Matched exactly against each call's command.
   */
  private static final String HELPER_METHOD = "helper_method";

  public ControllerSymbol(@NotNull final RailsApp app, @NotNull final RClass controllerClass) {
    super(app, controllerClass);
  }

  @Override
  protected boolean hasNamedRoutes() {
    return true;
  }

  @Override
  public boolean processChildrenInner(final SymbolPsiProcessor processor, final PsiElement invocationPoint) {
    // A false from the base processing means the processor is done, so it is passed on without
    // adding helper names.
    if (!super.processChildrenInner(processor, invocationPoint)) return false;
    // helper_method :current_user makes the controller's method a helper of its views
    for (RPsiStructureElement element : ((RClass) myContainer).getStructureElements()) {
      if (!(element instanceof RCall) || !HELPER_METHOD.equals(((RCall) element).getCommand())) continue;
      for (RPsiElement argument : ((RCall) element).getArguments()) {
        // The argument's text, such as ":current_user", goes to nameOf; arguments it gives no name
        // for are skipped.
        final String name = nameOf(RubyPsiUtil.getInstance().getElementText(argument));
        // The symbol points at the helper_method call, not at the method it names; every argument
        // makes its own symbol, repeats included.
        if (name != null && !processor.process(new PsiElementSymbol<RCall>((RCall) element, name, RailsSymbolTypes.HELPER_METHOD_SYMBOL, this))) {
          return false;
        }
      }
    }
    return true;
  }

  @NotNull
  @Override
  public Collection<Symbol> getImplicitIncludes() {
    final List<Symbol> result = new ArrayList<Symbol>();
    final RailsController controller = RailsController.fromClass((RClass) myContainer, myApp);
    final RailsHelper helper = controller != null ? controller.getHelper() : null;
    if (helper != null) ViewSymbol.importHelper(result, helper);
    final RailsHelper applicationHelper = myApp.getApplicationHelper();
    // When the controller's helper is the same object as the application helper, it is imported
    // only once.
    if (applicationHelper != null && applicationHelper != helper) ViewSymbol.importHelper(result, applicationHelper);
    // Drops any null entries left by importHelper, then the base includes are appended after the
    // helpers.
    result.removeAll(java.util.Collections.<Symbol>singleton(null));
    result.addAll(super.getImplicitIncludes());
    return result;
  }

  @NotNull
  @Override
  public Collection<Symbol> getImplicitSuperClasses() {
    return findAll(Type.CLASS, "ActionController::Base");
  }
}
