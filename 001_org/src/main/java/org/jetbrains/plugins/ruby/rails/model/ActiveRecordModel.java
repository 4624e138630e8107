package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationField;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationParser;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;

/**
 * A model that inherits ActiveRecord::Base: its attributes are the columns of its table.
 */
public class ActiveRecordModel extends RailsModel {
  @NonNls public static final String ACTIVE_RECORD_BASE = "ActiveRecord::Base";
  /**
   * The class-level calls a model body declares its associations and attributes with.
   */
  @NonNls public static final Set<String> ENTRY_POINT_CALLS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
    "belongs_to", "has_one", "has_many", "has_and_belongs_to_many",
    "attr_accessor", "attr_reader", "attr_writer", "attr_accessible", "attr_protected")));

  protected ActiveRecordModel(@NotNull final Module module, @NotNull final RClass aClass) {
    super(module, aClass);
  }

  /**
   * A model class that inherits ActiveRecord::Base.
   */
  @Nullable
  public static ActiveRecordModel fromClass(@Nullable final RClass rClass) {
    final RailsModel model = RailsModel.fromClass(rClass);
    return model != null && isActiveRecordClass(rClass) ? new ActiveRecordModel(model.getModule(), rClass) : null;
  }

  public static boolean isActiveRecordClass(@NotNull final RClass rClass) {
    return RContainerUtil.isInheritor(rClass, ACTIVE_RECORD_BASE);
  }

  /**
   * True for a class symbol backed by a class that inherits ActiveRecord::Base.
   */
  public static boolean isActiveRecordClass(@Nullable final Symbol symbol) {
    if (symbol == null || symbol.getType() != Type.CLASS) return false;
    final PsiElement element = symbol.getPsiElement();
    return element instanceof RClass && isActiveRecordClass((RClass) element);
  }

  /**
   * The columns of the model's table (users for User) as the migrations leave them; null when no
   * migration creates the table.
   */
  @Nullable
  public Collection<MigrationField> getDBFields() {
    final String table = InflectorService.getInstance(myModule).tableize(getName());
    final MigrationParser.TableDefinitionAndFields definition = table != null ? MigrationParser.getInstance(myModule).getTable2FieldsMap().get(table) : null;
    return definition != null ? definition.getFields() : null;
  }
}
