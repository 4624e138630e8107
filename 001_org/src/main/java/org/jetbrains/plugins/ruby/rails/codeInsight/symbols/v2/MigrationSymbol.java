/*
 * Makes ActiveRecord::ConnectionAdapters::SchemaStatements both an include, for instance
 * up/down/change, and an extend, for self.up/self.down. findAll leaves the module out of both when
 * the project does not hold it.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * Symbol of a migration class: create_table, add_column... of the schema statements are its
 * methods, both in self.up/self.down and in instance up/down/change.
 */
public class MigrationSymbol extends RailsClassModuleSymbol {
  public MigrationSymbol(@NotNull final RailsApp app, @NotNull final RClass migrationClass) {
    super(app, migrationClass);
  }

  @NotNull
  @Override
  public Collection<Symbol> getImplicitIncludes() {
    // findAll builds a new list on each call, so the base includes can be appended to it.
    final Collection<Symbol> result = findAll(Type.MODULE, "ActiveRecord::ConnectionAdapters::SchemaStatements");
    result.addAll(super.getImplicitIncludes());
    return result;
  }

  @NotNull
  @Override
  public Collection<Symbol> getImplicitExtends() {
    // Unlike the includes, the extends get no Rails module.
    return findAll(Type.MODULE, "ActiveRecord::ConnectionAdapters::SchemaStatements");
  }
}
