package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.SymbolPsiResolveResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

/**
 * The reference of a bare name (foo): a local variable or parameter resolves to the places that
 * declare it in its scope (a write to it, to its first one), any other name to the method (or class, constant, ...) it calls.
 */
public class RIdentifierReference extends RNamedReference {
  public RIdentifierReference(final Project project, final RIdentifier identifier, final RPsiElement context) {
    super(project, identifier, context);
  }

  @NotNull
  @Override
  public SymbolResolveResult resolveToSymbol() {
    ProgressManager.checkCanceled();
    final RPsiElement declaration = getFirstDeclaration();
    if (declaration != null) {
      return SymbolResolveResult.create(createVariableSymbol(declaration));
    }
    return super.resolveToSymbol();
  }

  @NotNull
  @Override
  protected ResolveResult[] multiResolveInner(final boolean incompleteCode) {
    final RIdentifier identifier = (RIdentifier) myElement;
    if (RubyPsiUtil.getInstance().isDeclaration(identifier)) {
      final RPsiElement declaration = getDeclaration(identifier);
      return new ResolveResult[]{new SymbolPsiResolveResult(declaration, createVariableSymbol(declaration), true)};
    }
    final ScopeVariable variable = identifier.getScopeVariable();
    if (variable != null && !variable.getDeclarations().isEmpty()) {
      final List<ResolveResult> results = new ArrayList<ResolveResult>();
      for (RPsiElement declaration : variable.getDeclarations()) {
        results.add(new SymbolPsiResolveResult(declaration, createVariableSymbol(declaration), true));
      }
      return results.toArray(new ResolveResult[results.size()]);
    }
    return super.multiResolveInner(incompleteCode);
  }

  @Nullable
  private RPsiElement getFirstDeclaration() {
    final RIdentifier identifier = (RIdentifier) myElement;
    if (RubyPsiUtil.getInstance().isDeclaration(identifier)) return getDeclaration(identifier);
    final ScopeVariable variable = identifier.getScopeVariable();
    return variable != null && !variable.getDeclarations().isEmpty() ? variable.getDeclarations().iterator().next() : null;
  }

  /**
   * The target of a declaring occurrence: a parameter, or the first write of a local variable in its scope,
   * is its own; a later write (in that scope or in a block within it) refers to that first one.
   */
  @NotNull
  private static RPsiElement getDeclaration(@NotNull final RIdentifier identifier) {
    if (identifier.isParameterDeclaration()) return identifier;
    final RPsiElement context = RubyPsiUtil.getInstance().getRealContext(identifier);
    final Scope scope = context != null ? ScopeUtil.getScope(context) : null;
    final RIdentifier declaration = scope != null ? scope.getImplicitLocalVariable(context, identifier.getName()) : null;
    return declaration != null ? declaration : identifier;
  }

  @NotNull
  private Symbol createVariableSymbol(@NotNull final RPsiElement declaration) {
    final boolean parameter = declaration instanceof RIdentifier && ((RIdentifier) declaration).isParameterDeclaration();
    return new PsiElementSymbol<RPsiElement>(declaration, declaration.getText(), parameter ? Type.METHOD_PARAMETER : Type.LOCAL_VARIABLE);
  }
}
