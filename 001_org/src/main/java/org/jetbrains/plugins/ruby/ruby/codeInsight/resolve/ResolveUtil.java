package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RPsiPolyVariantReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.SymbolResolveResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyMethodNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

/**
 * Resolving references of Ruby code to symbols.
 */
public class ResolveUtil {
  private ResolveUtil() {
  }

  /**
   * @return the symbol the reference resolves to: through the symbol tree for Ruby references,
   * else the class, module or method its element is; null for no reference or nothing found (the
   * reference caches its own resolve result)
   */
  @Nullable
  public static Symbol resolveToSymbolWithCaching(@Nullable final PsiReference reference) {
    return resolveToSymbolWithCaching(reference, true);
  }

  /**
   * @param byElement whether a reference the symbol tree resolves nothing for is followed to the
   *                  element it resolves to (text-based guesses included), taking that element's
   *                  class, module or method
   */
  @Nullable
  public static Symbol resolveToSymbolWithCaching(@Nullable final PsiReference reference, final boolean byElement) {
    if (reference == null) return null;
    if (reference instanceof RPsiPolyVariantReference) {
      final Symbol symbol = ((RPsiPolyVariantReference) reference).resolveToSymbol().getSymbol();
      if (symbol != null || !byElement) return symbol;
    }
    final PsiElement element = reference.resolve();
    return element instanceof RContainer ? SymbolUtil.getSymbolByContainer((RContainer) element) : null;
  }

  /**
   * Whether a name element gets a reference: the name of a method being defined (def name,
   * def self.name) gets none, it is the declaration itself; nor does the name after a dot or ::
   * that its qualified reference (receiver.name, Receiver::Name) resolves.
   */
  public static boolean canCreateReference(@NotNull final RPsiElement element) {
    final PsiElement parent = element.getParent();
    if (parent instanceof RReference && ((RReference) parent).getValue() == element && parent.getReference() != null) {
      return false;
    }
    final RMethod method = PsiTreeUtil.getParentOfType(element, RMethod.class);
    return method == null || method.getMethodName() == null || !PsiTreeUtil.isAncestor(method.getMethodName(), element, false);
  }

  /**
   * @return the single element the reference resolves to: the first certain result, else the first
   * result; null when none
   */
  @Nullable
  public static PsiElement resolvePsiMultiReference(@NotNull final PsiPolyVariantReference reference) {
    final ResolveResult[] results = reference.multiResolve(false);
    for (ResolveResult result : results) {
      if (result.isValidResult() && result.getElement() != null) return result.getElement();
    }
    return results.length > 0 ? results[0].getElement() : null;
  }

  public static boolean isReferenceTo(@NotNull final PsiPolyVariantReference reference, @Nullable final PsiElement element) {
    if (element == null) return false;
    final PsiManager manager = PsiManager.getInstance(element.getProject());
    for (ResolveResult result : reference.multiResolve(false)) {
      if (result.getElement() != null && manager.areElementsEquivalent(result.getElement(), element)) return true;
    }
    return false;
  }

  /**
   * Adds a result for every declaration of the symbol seen from the context (a class opened in
   * several places has several).
   */
  public static void addVariants(@NotNull final List<? super SymbolPsiResolveResult> results, @NotNull final Symbol symbol,
                                 final boolean valid, @Nullable final PsiElement context) {
    final Collection<PsiElement> declarations = symbol.getAllDeclarations(context);
    for (PsiElement declaration : declarations) {
      results.add(new SymbolPsiResolveResult(declaration, symbol, valid));
    }
    final PsiElement element = symbol.getPsiElement();
    if (declarations.isEmpty() && element != null) {
      results.add(new SymbolPsiResolveResult(element, symbol, valid));
    }
  }

  /**
   * The guess when a name can't be resolved by its scope or type: the methods, classes and modules
   * of the project with that name, none of them certain.
   */
  @NotNull
  public static List<SymbolResolveResult> getTextBasedResults(@NotNull final Project project, @Nullable final PsiElement element,
                                                              @Nullable final String name) {
    final List<SymbolResolveResult> results = new ArrayList<SymbolResolveResult>();
    if (name == null || name.length() == 0 || DumbService.getInstance(project).isDumb()) return results;
    final GlobalSearchScope scope = GlobalSearchScope.allScope(project);
    for (RContainer method : RubyMethodNameIndex.<RContainer>find(project, name, scope)) {
      results.add(new SymbolPsiResolveResult(method, SymbolUtil.getSymbolByContainer(method), false));
    }
    for (RContainer container : RubyClassModuleNameIndex.find(project, name, scope)) {
      results.add(new SymbolPsiResolveResult(container, SymbolUtil.getSymbolByContainer(container), false));
    }
    return results;
  }

  /**
   * The guess for qualifier.name when the qualifier's type is unknown: when the qualifier is the
   * full name of a class or module, its member of that name (exact); else anything of that name in
   * the project (guesses).
   */
  public static void addQualifiedTextBasedResults(@NotNull final Project project, @Nullable final String qualifier,
                                                  @NotNull final String name, @NotNull final List<ResolveResult> exact,
                                                  @NotNull final List<ResolveResult> guesses) {
    final Symbol owner = qualifier != null ? SymbolUtil.findClassOrModule(project, qualifier) : null;
    if (owner != null) {
      final Symbol member = SymbolUtil.findSymbolInHierarchy(owner, name, Types.EMPTY_CONTEXT_RESOLVE_TYPES, Context.MIXED, null);
      if (member != null) {
        addVariants(exact, member, true, null);
        return;
      }
    }
    if (qualifier != null) {
      guesses.addAll(getTextBasedResults(project, owner != null ? owner.getPsiElement() : null, name));
    }
  }
}
