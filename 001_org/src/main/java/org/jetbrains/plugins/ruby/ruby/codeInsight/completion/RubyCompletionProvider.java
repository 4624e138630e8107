package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Completion of Ruby names. A framework registers a provider of its own (a subclass) to make the
 * items of the members it knows: the first registered provider that makes an item for a member
 * replaces the plain one.
 */
public class RubyCompletionProvider {
  public static final ExtensionPointName<RubyCompletionProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.rubyCompletionProvider");

  private static final SymbolFilter CONSTANT_FILTER = Types.MODULE_OR_CLASS_OR_CONSTANT.union(Types.METHODS_LIKE).getFilter();
  private static final SymbolFilter NAME_FILTER =
    Types.EMPTY_CONTEXT_RESOLVE_TYPES.union(new TypeSet(Type.LOCAL_VARIABLE, Type.METHOD_PARAMETER)).getFilter();
  private static final SymbolFilter INSTANCE_FIELD_FILTER = Type.INSTANCE_FIELD.getFilter();
  private static final SymbolFilter CLASS_FIELD_FILTER = Type.CLASS_FIELD.getFilter();
  private static final SymbolFilter GLOBAL_VARIABLE_FILTER = Type.GLOBAL_VARIABLE.getFilter();

  protected RubyCompletionProvider() {
  }

  /**
   * What a name being typed may complete to: @name an instance variable, @@name a class variable,
   * $name a global one, a capitalized one a class, module, constant or method; any other whatever
   * a bare name may stand for (a local variable or parameter too).
   */
  @NotNull
  public static SymbolFilter createCompletionFilter(@NotNull final RPsiElement context) {
    final String text = context.getText();
    if (text.startsWith("@@")) return CLASS_FIELD_FILTER;
    if (text.startsWith("@")) return INSTANCE_FIELD_FILTER;
    if (text.startsWith("$")) return GLOBAL_VARIABLE_FILTER;
    return text.length() > 0 && Character.isUpperCase(text.charAt(0)) ? CONSTANT_FILTER : NAME_FILTER;
  }

  /**
   * The item of a member offered in completion, null to leave it to the others (this base makes
   * none).
   *
   * @param typeSourceSymbol   the class or module the member is offered for, null for none
   * @param type               the type the member is offered for, null for none
   * @param overloadWithParens whether a method's item writes parentheses after its name
   * @param creator            makes what a method's item writes after its name, null for nothing
   * @param tailText           the text shown after the name, null for none
   */
  @Nullable
  public LookupElement createLookupItem(@NotNull final Symbol symbol, final String name,
                                        final boolean bold, @Nullable final Symbol typeSourceSymbol,
                                        @Nullable final RType type,
                                        final boolean overloadWithParens,
                                        final MethodInsertHandlerCreator creator,
                                        final String tailText) {
    return null;
  }
}
