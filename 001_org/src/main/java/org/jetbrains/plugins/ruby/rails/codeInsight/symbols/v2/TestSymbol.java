package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * Symbol of a test case of the application (ActiveSupport::TestCase, ActionController::TestCase);
 * its tests request pages by the named routes.
 */
public class TestSymbol extends RailsClassModuleSymbol {
  public TestSymbol(@NotNull final RailsApp app, @NotNull final RClass testClass) {
    super(app, testClass);
  }

  @Override
  protected boolean hasNamedRoutes() {
    return true;
  }
}
