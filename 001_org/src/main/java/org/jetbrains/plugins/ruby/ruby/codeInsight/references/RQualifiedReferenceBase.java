/*
 * Resolves a name written after a qualifier by looking it up as a member of the object type that a
 * subclass supplies through getRefObjectType, filtered by the subclass's createCompletionFilter.
 * multiResolve goes through the project ResolveCache, which calls back into multiResolveInner via
 * a shared resolver. multiResolveInner asks resolveToSymbol for a symbol and sorts the variants
 * into an exact list and a weaker list, returning the exact one when it has entries. When no
 * symbol is found it falls back to a text lookup of the qualifier and name. getVariants builds
 * completion items from the same type, using the weak form of the filter.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.ReferenceCompletionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.MultiSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;

public abstract class RQualifiedReferenceBase implements RPsiPolyVariantReference {
  protected final Project myProject;
  protected final String myQualifier;
  protected final String myName;

  public RQualifiedReferenceBase(final Project project,
                                 final String qualifier,
                                 final String name) {
    myProject = project;
    myQualifier = qualifier;
    myName = name;
  }

  /**
   * Stateless adapter that lets ResolveCache compute results by handing control back to the
   * reference itself, so one shared instance serves every reference.
   */
  private static class MyResolver implements ResolveCache.PolyVariantResolver<RQualifiedReferenceBase>{
    public static MyResolver INSTANCE = new MyResolver();

    @Override
    @NotNull
    public ResolveResult[] resolve(@NotNull final RQualifiedReferenceBase ref, final boolean incompleteCode) {
      return ref.multiResolveInner();
    }
  }

  @Override
  @NotNull
  public final ResolveResult[] multiResolve(final boolean incompleteCode) {
    final ResolveCache cache = ResolveCache.getInstance(myProject);
    // The project cache stores results per reference, so multiResolveInner runs only when no
    // cached entry exists, and the incompleteCode argument is not passed on to it.
    return cache.resolveWithCaching(this, MyResolver.INSTANCE, false, false);
  }

  @NotNull
  protected ResolveResult[] multiResolveInner() {
    // Variants judged correct go to stubsForExact and all others to results, and only one of the
    // two lists is returned.
    final List<ResolveResult> stubsForExact = new ArrayList<ResolveResult>();
    final List<ResolveResult> results = new ArrayList<ResolveResult>();

    final SymbolResolveResult resolve = resolveToSymbol();
    final Symbol symbol = resolve.getSymbol();
    final boolean typedResult = resolve.isValidResult();
    // Each member of a MultiSymbol is judged on its own by isValidResult, whose default returns
    // true, so all members land in the exact list unless a subclass overrides it.
    if (symbol instanceof MultiSymbol) {
      for (Symbol s: ((MultiSymbol)symbol).getSymbols()) {
        final boolean isCorrect = isValidResult(typedResult, s);
        ResolveUtil.addVariants(isCorrect ? stubsForExact : results, s, isCorrect, getElement());
      }
    } else if (symbol == null) {
      // fallback: try to resolve as string
      ResolveUtil.addQualifiedTextBasedResults(myProject, myQualifier, myName, stubsForExact, results);
    } else {
      // A single symbol counts as exact only when the object type it came from was typed.
      ResolveUtil.addVariants(typedResult ? stubsForExact : results, symbol, typedResult, getElement());
    }
    // With two exact and three weak variants, only the two exact ones are returned and the weak
    // ones are dropped.
    if (!stubsForExact.isEmpty()) {
      return stubsForExact.toArray(new ResolveResult[stubsForExact.size()]);
    }
    if (!results.isEmpty()) {
      return results.toArray(new ResolveResult[results.size()]);
    }
    return ResolveResult.EMPTY_ARRAY;
  }

  /**
   * Hook for subclasses to reject members of a MultiSymbol, and the default accepts every member
   * regardless of typedResult.
   */
  protected boolean isValidResult(final boolean typedResult, final Symbol s) {
    return true;
  }

  @Override
  public PsiElement resolve() {
    return ResolveUtil.resolvePsiMultiReference(this);
  }

  /**
   * A new name is accepted if it passes any one of the four TextUtil identifier checks, otherwise
   * the rename fails with a localized message.
   */
  protected void checkName(@NonNls @NotNull  final String newName) throws IncorrectOperationException {
    if (!TextUtil.isCID(newName)
            && !TextUtil.isFID(newName)
            && !TextUtil.isAID(newName)
            && !TextUtil.isField(newName)
            )
    {
      throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", newName));
    }
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    return ResolveUtil.isReferenceTo(this, element);
  }

  @Override
  public boolean isSoft() {
    // Marked soft, so the platform does not report this reference as an error when it fails to
    // resolve.
    return true;
  }

  @Override
  @NotNull
  public SymbolResolveResult resolveToSymbol() {
    // Throws if the current progress has been cancelled, which aborts resolution early.
    ProgressManager.checkCanceled();

    final RType objectType = getRefObjectType();
    // Resolution uses the strict filter (weak=false), while getVariants uses the weak one.
    final SymbolFilter completionFilter = createCompletionFilter(false);
    final Symbol symbol = objectType.getMemberForName(myName, completionFilter, getElement());
    // The type's isTyped flag becomes the validity flag that multiResolveInner uses to pick the
    // exact or the weak list.
    return symbol != null ?  SymbolResolveResult.create(symbol, objectType.isTyped()) : SymbolResolveResult.EMPTY_RESULT;
  }

  @Override
  @NotNull
  public Object[] getVariants() {
    String text = myName;
    // During completion the IDE's dummy identifier is appended at the caret, so it is cut off to
    // leave only the prefix to match.
    if (text.endsWith("IntellijIdeaRulezzz")) {
      text = text.substring(0, text.length() - "IntellijIdeaRulezzz".length());
    }

    final RType refObjectType = getRefObjectType();
    // Completion is told whether the owning element is an RColonReference, since that changes
    // which lookup items are offered.
    final boolean colon = (getElement() instanceof RColonReference);
    final Collection lookupElements =
      ReferenceCompletionUtil.getLookupItemsByType(refObjectType, createCompletionFilter(true), text, colon, getElement());

    return ArrayUtil.toObjectArray(lookupElements);
  }

  @NotNull
  public abstract RType getRefObjectType();

  @NotNull
  protected abstract SymbolFilter createCompletionFilter(final boolean weak);
}
