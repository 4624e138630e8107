/*
 * Resolves a string or symbol argument to a method visible from the element's scope context,
 * searching METHODS_LIKE symbols with an immutable INSTANCE_PRIVATE context. resolve and
 * getVariants both start from SymbolUtil.getScopeContext and return nothing when no context
 * exists. Completion gathers members through the cached collector and keeps one lookup item per
 * name. Renaming only checks that the new name is a valid method name.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.HashMap;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.presentation.SymbolLookupUtil;

public class MethodReference extends StringOrSymbolReference implements PsiReference {
  private final String elementText;

  public MethodReference(@NotNull final RPsiElement wholeReference, @NotNull final PsiElement element) {
    super(wholeReference, element);
    // Computed once; the same text serves as the lookup key in resolve and as the canonical text.
    elementText = RubyPsiUtil.getInstance().getElementText(element);
  }

  @Override
  public PsiElement resolve() {
    final Symbol context = SymbolUtil.getScopeContext(getElement());
    if(context == null) return null;
    // Only one symbol comes back; its PSI element becomes the target, or null when no method of
    // that name is found.
    final Symbol result = SymbolUtil.findSymbol(context, elementText, Types.METHODS_LIKE, Context.INSTANCE_PRIVATE.immutable(), getElement());
    return result != null ? result.getPsiElement() : null;
  }

  @Override
  @NotNull
  public String getCanonicalText() {
    return elementText;
  }

  @Override
  @Nullable
  public PsiElement handleElementRename(final String newElementName) throws IncorrectOperationException {
    if (!TextUtil.isMethodName(newElementName)) {
      throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", newElementName));
    }
    return rename(myObject, newElementName);
  }

  @Override
  public PsiElement bindToElement(@NotNull final PsiElement element) throws IncorrectOperationException {
    return null;
  }

  @Override
  public boolean isReferenceTo(final PsiElement element) {
    return resolve() == element;
  }
  
  @Override
  @NotNull
  public Object[] getVariants() {
    final Symbol context = SymbolUtil.getScopeContext(getElement());
    if(context == null) return PsiReference.EMPTY_ARRAY;
    final List<Symbol> symbols = SymbolUtil.collectMembersWithCache(context, Context.INSTANCE_PRIVATE.immutable(), Types.METHODS_LIKE.getFilter(), getElement());
    // Items are keyed by name so that symbols sharing a name collapse into one entry. If two
    // symbols are named "to_s", the item built for the later one replaces the earlier one.
    HashMap<String, LookupElement> map = new HashMap<String,LookupElement>();
    for (Symbol symbol : symbols) {
      final String name = symbol.getName();
      // A symbol without a name can't be offered or matched by text, so it is skipped; items that
      // SymbolLookupUtil cannot build are dropped as well.
      if(name == null) continue;
      final LookupElement element = SymbolLookupUtil.createLookupItemBySymbol(symbol, null, null, name, true, false, false);
      if(element != null) map.put(name, element);
    }
    // The values come from a HashMap, so completion variants arrive in no defined order.
    return ArrayUtil.toObjectArray(map.values());
  }

  @Override
  public boolean isSoft() {
    return true;
  }
}
