package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

/**
 * A symbol with no declaration in the source whose value has a known type (for instance the
 * variables a view is given).
 */
public class RTypedSyntheticSymbol extends SymbolImpl implements TypedSymbol {
  private final RType myValueType;
  private final int myPriority;

  /**
   * @param priority the symbol's rank among symbols of the same name, higher first
   */
  public RTypedSyntheticSymbol(@NotNull final Project project, @Nullable final String name, @NotNull final Type type,
                               @Nullable final Symbol parent, @NotNull final RType valueType, final int priority) {
    super(project, name, type, parent);
    myValueType = valueType;
    myPriority = priority;
  }

  @NotNull
  public RType getType(@NotNull final Context context) {
    return myValueType;
  }

  public int getPriority() {
    return myPriority;
  }
}
