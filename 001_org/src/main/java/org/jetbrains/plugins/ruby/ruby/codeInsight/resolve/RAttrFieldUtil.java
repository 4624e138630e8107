/*
 * Resolves and completes Ruby fields for a field holder through the symbol structure rather than
 * the PSI tree. resolve maps the holder to its container symbol, looks up a field symbol by name
 * and returns that symbol's declarations as seen from place. getVariants collects field members,
 * keeps one symbol per name, and turns each one backed by an RField into a prioritized completion
 * item grouped as an instance or class field.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve;

import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyLookupElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.presentation.RFieldPresentationUtil;

public class RAttrFieldUtil {
  private RAttrFieldUtil() { }

  @NotNull
  public static Collection<PsiElement> resolve(@NotNull final RFieldHolder holder, @NotNull final String name, 
                                               final Context context, final RPsiElement place) {
    // A holder with no symbol of its own cannot own fields, so both lookups return an empty result
    // here instead of failing.
    final Symbol symbolInContext = SymbolUtil.getSymbolByContainer(holder);
    if (symbolInContext == null) return Collections.emptyList();

    // The lookup is limited to the field symbol types, so a method or constant with the same name
    // is never returned.
    final Symbol symbol = SymbolUtil.findSymbol(symbolInContext, name, Types.FIELDS, context, place);
    if (symbol == null) return Collections.emptyList();

    // When a field is assigned in several places, each of those declarations visible from place is
    // returned.
    return symbol.getAllDeclarations(place);
  }

  @NotNull
  public static Object[] getVariants(@NotNull final RFieldHolder holder, final Context context) {
    final Symbol symbolInContext = SymbolUtil.getSymbolByContainer(holder);
    if (symbolInContext == null) return new Object[0];

    // The filter below shares this set, so the first symbol seen for a name wins and later symbols
    // with that name are dropped; which one comes first depends on the iteration order of
    // collectMembersWithCache.
    final HashSet<String> names = new HashSet<String>();
    final List<Object> ret = new ArrayList<Object>();

    for (Symbol symbol : SymbolUtil.collectMembersWithCache(symbolInContext, context, new SymbolFilter() {
      @Override
      public boolean accept(@NotNull final Symbol symbol) {
        if (!Types.FIELDS.contains(symbol.getType())) return false;

        final String name1 = symbol.getName();
        if (names.contains(name1)) return false;

        names.add(name1);
        return true;
      }
    }, holder)) {
      final PsiElement element = symbol.getPsiElement();
      // Symbols whose element is not an RField produce no item, although the filter has already
      // recorded their name.
      if (element instanceof RField) {
        final RField field = (RField)element;
        // Any field type other than INSTANCE_FIELD is placed in the class-fields group, so the
        // priority value decides how the two kinds are ordered in the popup.
        final RubyCompletionGrouping grouping = Type.INSTANCE_FIELD == symbol.getType() ?
            RubyCompletionGrouping.INSTANCE_FIELDS : RubyCompletionGrouping.CLASS_FIELDS;

        ret.add(PrioritizedLookupElement.withPriority(new RubyLookupElement(symbol.getName(), null, null, false, RFieldPresentationUtil.getIcon(field), null),
                                                      grouping.getValue()));
      }
    }
    return ArrayUtil.toObjectArray(ret);
  }
}
