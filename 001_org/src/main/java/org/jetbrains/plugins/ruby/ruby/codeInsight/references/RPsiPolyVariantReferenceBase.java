/*
 * Resolves a Ruby PSI element's name to symbols within a separate "real context" element, and
 * supplies completion variants from that same context. multiResolve goes through the project's
 * ResolveCache, which calls back through MyResolver into multiResolveInner. That method resolves
 * the name to a single Symbol, expands it into result variants, and falls back to text-based
 * matches when no variants are produced. During completion, getVariants flags the context element,
 * and its original when it is a completion copy, only while the items are collected. Subclasses
 * can override the name, filter, lookup and completion hooks.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.util.ArrayUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.ReferenceCompletionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public abstract class RPsiPolyVariantReferenceBase implements RPsiPolyVariantReference {
  protected final Project myProject;

  protected final PsiElement myElement;
  protected RPsiElement myRealContext;

  public RPsiPolyVariantReferenceBase(Project project, @NotNull PsiElement element, @NotNull RPsiElement realContext) {
    myProject = project;
    myElement = element;
    myRealContext = realContext;
  }

  public PsiElement getElement() {
   return myElement;
  }

  public TextRange getRangeInElement() {
    // The range spans the element's whole text, so the entire element acts as the reference, not a
    // part of it.
    return new TextRange(0, myElement.getTextLength());
  }

  @NotNull
  public String getCanonicalText() {
    return myElement.getText();
  }

  public boolean isReferenceTo(PsiElement element) {
    return ResolveUtil.isReferenceTo(this, element);
  }

  /**
   * A soft reference is not reported as an error by the platform when it fails to resolve.
   */
  public boolean isSoft() {
    return true;
  }

  public PsiElement resolve() {
    return ResolveUtil.resolvePsiMultiReference(this);
  }

  @NotNull
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    ResolveCache resolveCache = ResolveCache.getInstance(myProject);
    // The cache looks results up by this reference, using its equals and hashCode, and calls
    // MyResolver only on a miss; the incompleteCode argument is not forwarded, and false is always
    // passed.
    return resolveCache.resolveWithCaching(this, MyResolver.INSTANCE, false, false);
  }

  @NotNull
  protected ResolveResult[] multiResolveInner(boolean incompleteCode) {
    List<SymbolResolveResult> results = new ArrayList<SymbolResolveResult>();

    SymbolResolveResult resolveResult = resolveToSymbol();
    Symbol symbol = resolveResult.getSymbol();
    // A null symbol skips variant expansion, so resolution falls straight through to the
    // text-based search below.
    if (symbol != null) {
      ResolveUtil.addVariants(results, symbol, resolveResult.isValidResult(), getElement());
    }
    // The text-based results are used only when symbol resolution added nothing, so they never mix
    // with symbol variants.
    if (results.isEmpty()) {
      addTextBasedResolveResults(results);
    }

    // Returns an empty array when neither the symbol path nor the text-based search found
    // anything.
    return results.toArray(new ResolveResult[results.size()]);
  }

  protected void addTextBasedResolveResults(List<SymbolResolveResult> results) {
    results.addAll(ResolveUtil.getTextBasedResults(myProject, myElement, getName()));
  }

  @NotNull
  public Object[] getVariants() {
    RPsiElement originalElement = CompletionUtil.getOriginalElement(myRealContext);
    try {
      // RContainer contexts are not flagged here, yet the finally block still clears the flag on
      // them, which leaves no flag behind in either case.
      if (!(myRealContext instanceof RContainer)) {
          myRealContext.putUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED, Boolean.TRUE);
          if (originalElement != null) {
              originalElement.putUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED, Boolean.TRUE);
          }
      }
      // createFilter may return null, and that null is passed on to the completion lookup
      // unchanged.
      return ArrayUtil.toObjectArray(getCompletionVariants(createFilter(), Context.getContext(myRealContext)));
    }
    finally {
        // Clearing the flag in finally means a failed or cancelled collection cannot leave it set
        // for later resolves on the same elements.
        myRealContext.putUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED, null);
        if (originalElement != null) {
            originalElement.putUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED, null);
        }
    }
  }

  protected Collection<LookupElement> getCompletionVariants(SymbolFilter filter, Context context) {
    return ReferenceCompletionUtil.getCompletionItems(myRealContext, filter, context);
  }

  @Nullable
  protected SymbolFilter createFilter() {
    return RubyCompletionProvider.createCompletionFilter(myRealContext);
  }

  @NotNull
  public SymbolResolveResult resolveToSymbol() {
    // Throws ProcessCanceledException if the running operation was cancelled, so lengthy
    // resolution stops early.
    ProgressManager.checkCanceled();
    Context context = Context.getContext(myRealContext);
    Symbol symbol = resolveToSymbol(getName(), Types.EMPTY_CONTEXT_RESOLVE_TYPES, context);
    return symbol != null ? SymbolResolveResult.create(symbol) : SymbolResolveResult.EMPTY_RESULT;
  }

  protected String getName() {
    // A named element supplies its declared name, which may be null; any other element falls back
    // to its raw text.
    if (myElement instanceof PsiNamedElement) {
      return ((PsiNamedElement) myElement).getName();
    }
    return myElement.getText();
  }

  @Nullable
  protected Symbol resolveToSymbol(@Nullable String name, TypeSet expectedType, Context context) {
    return SymbolUtil.findSymbolInContext(myRealContext, name, expectedType, context, getElement());
  }

  /**
   * Equality depends only on the concrete class and the referring element, so two references on
   * the same element with different contexts are treated as equal, including as cache keys.
   */
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    RPsiPolyVariantReferenceBase that = (RPsiPolyVariantReferenceBase) obj;

    if (!myElement.equals(that.myElement)) return false;

    return true;
  }

  public int hashCode() {
      return myElement.hashCode();
  }

  /**
   * Adapts ResolveCache's resolver callbacks to multiResolveInner; every overload casts its
   * argument to this base type, so only references from this hierarchy may be resolved through it.
   */
  protected static class MyResolver implements ResolveCache.PolyVariantResolver {
    public static MyResolver INSTANCE = new MyResolver();

    @NotNull
    public ResolveResult[] resolve(@NotNull RPsiPolyVariantReferenceBase ref, boolean incompleteCode) {
      return ref.multiResolveInner(incompleteCode);
    }
    @NotNull
    public ResolveResult[] resolve(@NotNull PsiPolyVariantReference ref, boolean incompleteCode) {
      return resolve((RPsiPolyVariantReferenceBase) ref, incompleteCode);
    }
    @NotNull
    public Object resolve(@NotNull PsiReference ref, boolean incompleteCode) {
      return resolve((RPsiPolyVariantReferenceBase) ref, incompleteCode);
    }
  }
}
