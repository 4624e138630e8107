package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.descgen.Formatter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * A parameter naming a method of the class the call is made in (before_filter :authenticate), or of
 * the class or module the dependency finds: the name resolves to the method and completes to the
 * methods the visibility lets be named.
 */
public class MethodRefParam extends ParamDefBase {
  @Nullable
  private final String myRestElement;
  @NotNull
  private final Visibility myVisibility;
  @NotNull
  private final LookupItemType myType;
  @Nullable
  private final ParamDependency myDependency;

  public MethodRefParam(@Nullable final String restElement, @NotNull final Visibility visibility) {
    this(restElement, visibility, LookupItemType.Symbol, null);
  }

  /**
   * @param restElement what the method's name has after the name written (e.g. "=" for a writer),
   *                    null for nothing
   * @param visibility  the visibility the methods are named from: PRIVATE lets every method be
   *                    named, PUBLIC public ones only
   * @param type        how the completion variants are written
   * @param dependency  finds the class or module the methods are in, null for the call's class
   */
  public MethodRefParam(@Nullable final String restElement, @NotNull final Visibility visibility,
                        @NotNull final LookupItemType type, @Nullable final ParamDependency dependency) {
    myRestElement = restElement;
    myVisibility = visibility;
    myType = type;
    myDependency = dependency;
  }

  @Override
  @Nullable
  public PsiElement resolveReference(final ParamContext context) {
    final String name = elementText(context) + getRest();
    for (Symbol method : getMethods(context)) {
      if (name.equals(method.getName())) return method.getPsiElement();
    }
    return null;
  }

  @Override
  @Nullable
  public List<LookupElement> getAllVariants(final ParamContext context) {
    final List<LookupElement> result = new ArrayList<LookupElement>();
    final String rest = getRest();
    for (Symbol method : getMethods(context)) {
      final String name = method.getName();
      if (name == null || !name.endsWith(rest) || name.length() == rest.length()) continue;
      final Symbol parent = method.getParentSymbol();
      final PsiElement element = method.getPsiElement();
      final LookupElement item = createTypedLookupItem(context, name.substring(0, name.length() - rest.length()),
                                                       parent != null ? parent.getName() : null, myType,
                                                       element != null ? element.getIcon(0) : null);
      if (item != null) result.add(item);
    }
    return result;
  }

  @Override
  public Map<String, String> getDescription(final Formatter formatter) {
    return wrapDescription("method name");
  }

  @NotNull
  private String getRest() {
    return myRestElement != null ? myRestElement : "";
  }

  /**
   * The methods of the class or module, its ancestors' included, that the visibility lets be named.
   */
  @NotNull
  private List<Symbol> getMethods(final ParamContext context) {
    final Symbol scope = getScope(context);
    if (scope == null) return Collections.emptyList();
    final List<Symbol> result = new ArrayList<Symbol>();
    for (Symbol symbol : SymbolUtil.collectMembersWithCache(scope, Context.INSTANCE_PRIVATE.immutable(), Types.METHODS_LIKE.getFilter(),
                                                            context.getValueElement())) {
      final PsiElement element = symbol.getPsiElement();
      if (!(element instanceof RMethod) || myVisibility.accepts(((RMethod)element).getVisibility())) {
        result.add(symbol);
      }
    }
    return result;
  }

  @Nullable
  private Symbol getScope(final ParamContext context) {
    if (myDependency != null) {
      final Object value = myDependency.getValue(context);
      return value instanceof RContainer ? SymbolUtil.getSymbolByContainer((RContainer)value) : null;
    }
    final RClass rClass = context.getRClass();
    return rClass != null ? SymbolUtil.getSymbolByContainer(rClass) : null;
  }
}
