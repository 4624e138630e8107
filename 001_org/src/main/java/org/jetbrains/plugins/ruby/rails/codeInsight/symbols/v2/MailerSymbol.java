package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * Symbol of a mailer class (an ActionMailer::Base subclass); its methods build mails with links,
 * so it has the named routes.
 */
public class MailerSymbol extends RailsClassModuleSymbol {
  public MailerSymbol(@NotNull final RailsApp app, @NotNull final RClass mailerClass) {
    super(app, mailerClass);
  }

  @Override
  protected boolean hasNamedRoutes() {
    return true;
  }

  @NotNull
  @Override
  public Collection<Symbol> getImplicitSuperClasses() {
    return findAll(Type.CLASS, "ActionMailer::Base");
  }
}
