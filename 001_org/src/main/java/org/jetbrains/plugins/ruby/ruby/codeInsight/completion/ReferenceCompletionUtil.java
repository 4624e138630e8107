package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilterFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RSymbolType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Shared by the completion of Ruby references.
 */
public class ReferenceCompletionUtil {
  private ReferenceCompletionUtil() {
  }

  /**
   * Set on a reference (and its original) while its completion variants are collected; control and
   * data flow leave such an element out, as it is being typed.
   */
  public static final Key<Boolean> REFERENCE_BEING_COMPLETED = Key.create("REFERENCE_BEING_COMPLETED");

  private static final TypeSet LOCALS = new TypeSet(Type.LOCAL_VARIABLE, Type.METHOD_PARAMETER);

  /**
   * The names visible where the element is: its local variables and parameters, those of its
   * method, the members of its class or module (superclasses included, as the access context sees
   * them), then the classes, modules, constants and global variables of the scopes around it, last
   * the members of a framework's scope there. A name is offered once, the nearest first.
   */
  @NotNull
  public static Collection<LookupElement> getCompletionItems(@NotNull final RPsiElement context, @Nullable final SymbolFilter filter,
                                                             @NotNull final Context accessContext) {
    final SymbolFilter symbolFilter = filter != null ? filter : SymbolFilterFactory.EMPTY_FILTER;
    final Map<String, Symbol> found = new LinkedHashMap<String, Symbol>();
    // the local variables and parameters the element sees come first
    for (ScopeVariable variable : ScopeUtil.collectScopeVariables(context)) {
      if (!LOCALS.contains(variable.getType()) || variable.getDeclarations().isEmpty()) continue;
      final RPsiElement declaration = variable.getDeclarations().iterator().next();
      addAll(found, Collections.<Symbol>singletonList(new PsiElementSymbol<RPsiElement>(declaration, variable.getName(), variable.getType())),
             symbolFilter);
    }
    Symbol scope = SymbolUtil.getPsiScopeContext(context);
    if (scope != null && Types.METHODS.contains(scope.getType())) {
      addAll(found, scope.getChildren().getSymbolsOfTypes(Types.EMPTY_CONTEXT_RESOLVE_TYPES, context), symbolFilter);
      if (scope.getParentSymbol() != null) scope = scope.getParentSymbol();
    }
    if (scope != null) {
      addAll(found, SymbolUtil.collectMembersWithCache(scope, accessContext, symbolFilter, context), symbolFilter);
      final SymbolFilter constantFilter = Types.MODULE_OR_CLASS_OR_CONSTANT.union(Type.GLOBAL_VARIABLE.asSet()).getFilter();
      for (Symbol outer = scope.getParentSymbol(); outer != null; outer = outer.getParentSymbol()) {
        addAll(found, SymbolUtil.collectMembersWithCache(outer, Context.CLASS_PRIVATE, constantFilter, context), symbolFilter);
      }
    }
    // then a framework's scope at the element (Rake::DSL in a Rakefile...), as findSymbolInContext looks names up
    for (RubySymbolProvider provider : Extensions.getExtensions(RubySymbolProvider.EP_NAME)) {
      final Symbol providerScope = provider.getSymbolScope(context);
      if (providerScope != null) addAll(found, SymbolUtil.collectMembersWithCache(providerScope, accessContext, symbolFilter, context), symbolFilter);
    }
    final List<LookupElement> result = new ArrayList<LookupElement>();
    final Symbol typeSource = scope != null && SymbolUtil.isClassOrModuleSymbol(scope.getType()) ? scope : null;
    for (Symbol symbol : found.values()) {
      result.add(createLookupElement(symbol, typeSource, null, RubyCompletionGrouping.GENERAL));
    }
    return result;
  }

  /**
   * The members of a type that start with the prefix (all for none), grouped as the type groups
   * them.
   *
   * @param colon whether they follow :: rather than a dot (the same members may follow either)
   */
  @NotNull
  public static Collection<LookupElement> getLookupItemsByType(@NotNull final RType type, @NotNull final SymbolFilter filter,
                                                               @Nullable final String prefix, final boolean colon,
                                                               @Nullable final PsiElement place) {
    final List<LookupElement> result = new ArrayList<LookupElement>();
    final Symbol typeSource = type instanceof RSymbolType ? ((RSymbolType)type).getSymbol() : null;
    final Collection<Symbol> members = prefix != null ? type.getMembersForPrefix(prefix, filter, place) : type.getMembers(filter, place);
    for (Symbol member : members) {
      if (member.getName() == null) continue;
      final RubyCompletionGrouping group = type.getGroupForMember(member);
      result.add(createLookupElement(member, typeSource, type, group != null ? group : RubyCompletionGrouping.GENERAL));
    }
    return result;
  }

  private static void addAll(@NotNull final Map<String, Symbol> found, @NotNull final Collection<Symbol> symbols,
                             @NotNull final SymbolFilter filter) {
    for (Symbol symbol : symbols) {
      final String name = symbol.getName();
      if (name != null && !found.containsKey(name) && filter.accept(symbol)) found.put(name, symbol);
    }
  }

  /**
   * The item a registered completion provider makes for the symbol, else the plain one.
   */
  @NotNull
  private static LookupElement createLookupElement(@NotNull final Symbol symbol, @Nullable final Symbol typeSource,
                                                   @Nullable final RType type, @NotNull final RubyCompletionGrouping group) {
    // a field is written with its sigil
    final String name = symbol.getType() == Type.INSTANCE_FIELD ? "@" + symbol.getName()
                        : symbol.getType() == Type.CLASS_FIELD ? "@@" + symbol.getName() : symbol.getName();
    for (RubyCompletionProvider provider : Extensions.getExtensions(RubyCompletionProvider.EP_NAME)) {
      final LookupElement item = provider.createLookupItem(symbol, name, false, typeSource, type, false, null, null);
      if (item != null) return item;
    }
    final Symbol parent = symbol.getParentSymbol();
    final LookupElementBuilder builder = LookupElementBuilder.create(name)
      .withIcon(symbol.getExplicitIcon())
      .withTypeText(parent != null && parent.getType() != Type.FILE ? parent.getName() : null);
    return PrioritizedLookupElement.withGrouping(builder, group.getValue());
  }
}
