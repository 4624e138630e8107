/*
 * Checks and completes a parameter that must be one of a fixed set of Ruby strings or symbols.
 * Values wrapped as symbol objects are matched against symbol literals, and all other values
 * against string literals. An optional flag lets either literal kind match either value, and a
 * maybe flag turns a mismatch into a probably-acceptable result. Completion, inspection and the
 * generated description all read the same value collection.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.ParamDefResolveVisitor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.descgen.Formatter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RConstantImpl;

public class EnumParam extends ParamDef {
  /**
   * Raw collection from the factories. isRubySymbol recognises the symbol entries, and everything
   * else is treated as a string.
   */
  private final Collection<Object> values;
  private final boolean maybe;
  private boolean allowStringAndSymbol;

  protected EnumParam(Collection values, boolean maybe, boolean allowStringAndSymbol) {
    this.values = values;
    this.maybe = maybe;
    this.allowStringAndSymbol = allowStringAndSymbol;
  }

  public static EnumParam createOneOf(Collection values) {
    return new EnumParam(values, false, false);
  }

  public static EnumParam createOneOfAllowingStrAndSymb(Collection values) {
    return new EnumParam(values, false, true);
  }

  public static EnumParam createMaybeOneOf(Collection values) {
    return new EnumParam(values, true, false);
  }

  @Override
  @Nullable
  public List<LookupElement> getAllVariants(ParamContext context) {
    final RPsiElement valueElement = context.getValueElement();
    // Variants are offered only while completing a dummy identifier, or for a primitive literal
    // that is not merely probably acceptable. Otherwise the list is empty, not null.
    if (!RConstantImpl.isDummyIdentifier(valueElement) && (!ParamDefResolveVisitor.isPrimitiveElement(valueElement) || ParamDefResolveVisitor.isProbablyAcceptible(valueElement))) {
      return Collections.emptyList();
    }

    final List<LookupElement> result = new ArrayList<LookupElement>();
    for (Object value : values) {
      final LookupItemType type;
      if (isRubySymbol(value)) {
        // Keeps the literal kind already typed: a string literal is offered only string values,
        // and a symbol only symbol values.
        if (valueElement instanceof RStringLiteral) continue;
        type = LookupItemType.Symbol;
      }
      else {
        if (valueElement instanceof RSymbol) continue;
        type = LookupItemType.String;
      }
      result.add(ParamDefImplUtil.createSimpleLookupItem(value.toString(), type, context.getValueElement(), null));
    }
    return result;
  }

  @Override
  @NotNull
  public InspectionResult inspectReference(ParamContext context) {
    final RPsiElement valueElem = context.getValueElement();
    // Non-literal values such as expressions can't be compared, so they are either probably
    // acceptable or reported as needing a String or Symbol.
    if (!ParamDefResolveVisitor.isPrimitiveElement(valueElem)) {
      if (ParamDefResolveVisitor.isProbablyAcceptible(valueElem)) {
        return InspectionResult.createProbablyAcceptibleResult(valueElem);
      }
      return InspectionResult.createNotApplicableResult(valueElem, "String", "Symbol");
    }
    final String psiPresentation = getTextPresentationForPsiElement(valueElem);
    for (Object value : values) {
      final String rubyObjectStrPresentation = getTextPresentationForRubyObject(value);
      if (isRubySymbol(value)) {
        // Without allowStringAndSymbol, a value is compared only to a literal of its own kind.
        if (!(valueElem instanceof RSymbol) && !allowStringAndSymbol) continue;
      }
      else if (!(valueElem instanceof RStringLiteral) && !allowStringAndSymbol) {
        continue;
      }
      if (rubyObjectStrPresentation.equals(psiPresentation)) return InspectionResult.createOkResult(valueElem);
      if (!allowStringAndSymbol) continue;
      // compare ignoring a leading symbol colon
      final String withoutColon = rubyObjectStrPresentation.startsWith(":") ? rubyObjectStrPresentation.substring(1) : rubyObjectStrPresentation;
      final String psiPresentationWithoutColon = psiPresentation.startsWith(":") ? psiPresentation.substring(1) : psiPresentation;
      // For example, a symbol value presented as ':get' matches an element presented as 'get'.
      if (withoutColon.equals(psiPresentationWithoutColon)) return InspectionResult.createOkResult(valueElem);
    }
    // If nothing matched, a maybe parameter tolerates the unknown value. Otherwise the error lists
    // every value quoted in its Ruby form, for example 'a', ':b'.
    if (maybe) {
      return InspectionResult.createProbablyAcceptibleResult(valueElem);
    }
    return InspectionResult.createNotApplicableResult(
      valueElem,
      ContainerUtil.map2Array(values, String.class, new Function<Object,String>() {
        @Override
        public String fun(Object o) {
          return '\'' + getTextPresentationForRubyObject(o) + '\'';
        }
      })
    );
  }

  @Override
  public Map<String, String> getDescription(Formatter f) {
    final TreeMap<String,String> ret = new TreeMap<String, String>();
    final StringBuilder decl = new StringBuilder();
    decl.append("one of the following: ");
    for (Iterator<Object> iterator = values.iterator(); iterator.hasNext();) {
      Object val = iterator.next();
      decl.append(val);
      if (iterator.hasNext()) decl.append(", ");
    }
    // The whole enumeration goes under the empty key, built by joining each value's toString with
    // ", ".
    ret.put("", decl.toString());
    return ret;
  }

  public static boolean isRubySymbol(Object obj) {
    return obj instanceof NewBaseParamDefProvider.Symbol;
  }

  @NotNull
  private static String getTextPresentationForRubyObject(@NotNull Object rubySymbolOrString) {
    // Symbols get a leading colon so they compare against symbol literal text, and strings are
    // used as they are.
    return new StringBuilder().append(isRubySymbol(rubySymbolOrString) ? ":" : "").append(rubySymbolOrString.toString()).toString();
  }
}
