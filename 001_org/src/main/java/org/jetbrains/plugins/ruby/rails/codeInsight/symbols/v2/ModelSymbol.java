/*
 * Makes ActiveRecord::Base the implicit superclass of a model class. When the project holds no
 * such class, findAll returns an empty collection and the model gets no implicit superclass.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * Symbol of an ActiveRecord model class of the application.
 */
public class ModelSymbol extends RailsClassModuleSymbol {
  public ModelSymbol(@NotNull final RailsApp app, @NotNull final RClass modelClass) {
    super(app, modelClass);
  }

  @NotNull
  @Override
  public Collection<Symbol> getImplicitSuperClasses() {
    // Only one name is looked up, so the collection holds zero or one symbol.
    return findAll(Type.CLASS, "ActiveRecord::Base");
  }
}
