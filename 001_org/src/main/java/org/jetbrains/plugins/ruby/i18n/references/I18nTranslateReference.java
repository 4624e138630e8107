package org.jetbrains.plugins.ruby.i18n.references;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.I18nUtil;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nDictionary;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * The key argument of an i18n translate call (t :key, translate "a.b"), pointing at the records of
 * that key in the module's locale files, one per file that holds it. In a view, a key starting with
 * a dot is taken after the view's prefix (".title" in users/show gives "users.show.title").
 */
public class I18nTranslateReference implements PsiPolyVariantReference {
  private final RCall myCall;
  private final RPsiElement myArgument;
  private final String myKey;

  public I18nTranslateReference(@NotNull RCall call, @NotNull RPsiElement argument, @NotNull String key) {
    myCall = call;
    myArgument = argument;
    myKey = key;
  }

  public PsiElement getElement() {
    return myCall;
  }

  @NotNull
  public RPsiElement getArgument() {
    return myArgument;
  }

  public TextRange getRangeInElement() {
    return myArgument.getTextRange().shiftRight(-myCall.getTextRange().getStartOffset());
  }

  /**
   * @return the key as written in the argument
   */
  @NotNull
  public String getCanonicalText() {
    return myKey;
  }

  /**
   * @return the prefix of the view, layout or partial the call stands in, null elsewhere
   */
  @Nullable
  public String getViewPrefix() {
    return I18nUtil.computeViewPrefix(myCall.getContainingFile());
  }

  /**
   * @return the key without the locale part, after the view's prefix when it starts with a dot
   */
  @NotNull
  public String getFullKey() {
    final String prefix = myKey.startsWith(".") ? getViewPrefix() : null;
    return prefix != null ? prefix + myKey : myKey;
  }

  /**
   * A call outside any module gets an empty dictionary.
   */
  @NotNull
  public I18nDictionary getDictionary() {
    final Module module = ModuleUtilCore.findModuleForPsiElement(myCall);
    return module != null ? I18nUtil.getDictionary(module) : I18nUtil.createDictionary(null);
  }

  @NotNull
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    final String key = getFullKey();
    final List<ResolveResult> results = new ArrayList<ResolveResult>();
    for (LocaleEntry entry : getDictionary().getLocaleEntriesByKey(key)) {
      final PsiElement record = entry.getRecord(key);
      if (record != null) {
        results.add(new I18nResolveResult(record, entry));
      }
    }
    return results.toArray(new ResolveResult[results.size()]);
  }

  /**
   * @return the record when exactly one locale file holds the key
   */
  @Nullable
  public PsiElement resolve() {
    final ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }

  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    throw new IncorrectOperationException("i18n keys are not renamed from their usages");
  }

  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    throw new IncorrectOperationException("i18n keys are not bound to other elements");
  }

  /**
   * A record of the key is referred to, and so is its key element (the symbol of a Ruby record).
   */
  public boolean isReferenceTo(PsiElement element) {
    for (ResolveResult result : multiResolve(false)) {
      if (result.getElement() == element || I18nUtil.getKeyElement(result.getElement()) == element) {
        return true;
      }
    }
    return false;
  }

  /**
   * Every key of the dictionary is offered.
   */
  @NotNull
  public Object[] getVariants() {
    return getDictionary().getAllKeys().toArray();
  }

  /**
   * Unknown keys are reported by the i18n inspection, not as unresolved references.
   */
  public boolean isSoft() {
    return true;
  }
}
