package org.jetbrains.plugins.ruby.rails.codeInsight;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;

/**
 * The type of a model class (one that inherits ActiveRecord::Base) or of its instances.
 */
public class ActiveRecordType extends RSymbolTypeImpl {
  public ActiveRecordType(@NotNull final Symbol symbol, final Context context) {
    super(symbol, context);
  }

  /**
   * @return the type of the symbol in the context when it is an ActiveRecord model class; null otherwise
   */
  @Nullable
  public static ActiveRecordType createActiveRecordType(@Nullable final Symbol symbol, final Context context) {
    return ActiveRecordModel.isActiveRecordClass(symbol) ? new ActiveRecordType(symbol, context) : null;
  }
}
