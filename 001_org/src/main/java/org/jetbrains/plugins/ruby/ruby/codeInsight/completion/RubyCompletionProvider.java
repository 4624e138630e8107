package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Completion of Ruby names.
 */
public class RubyCompletionProvider {
  private static final SymbolFilter CONSTANT_FILTER = Types.MODULE_OR_CLASS_OR_CONSTANT.union(Types.METHODS_LIKE).getFilter();
  private static final SymbolFilter NAME_FILTER = Types.EMPTY_CONTEXT_RESOLVE_TYPES.getFilter();

  private RubyCompletionProvider() {
  }

  /**
   * What a name being typed may complete to: a capitalized one a class, module, constant or
   * method; any other whatever a bare name may stand for.
   */
  @NotNull
  public static SymbolFilter createCompletionFilter(@NotNull final RPsiElement context) {
    final String text = context.getText();
    return text.length() > 0 && Character.isUpperCase(text.charAt(0)) ? CONSTANT_FILTER : NAME_FILTER;
  }
}
