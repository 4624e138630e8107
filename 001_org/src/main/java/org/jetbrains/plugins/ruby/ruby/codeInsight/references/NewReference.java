/*
 * Resolves a construction identifier to the symbol that handles object creation, trying candidates
 * in a fixed order of preference. It first looks in the reference's real context for a class
 * method "new", then for an instance method "initialize". If neither is found, it resolves to the
 * scope symbol of that context. Cancellation is checked before any search.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class NewReference extends RNamedReference {
  public NewReference(Project project, RIdentifier identifier, RPsiElement expression) {
    super(project, identifier, expression);
  }

  @Override
  @NotNull
  public SymbolResolveResult resolveToSymbol() {
    ProgressManager.checkCanceled();
    // A user-defined "new" wins over "initialize", so a class that overrides "new" is navigated
    // there first.
    final Symbol symbol = SymbolUtil.findSymbolInContext(myRealContext, "new", Type.CLASS_METHOD.asSet(), Context.CLASS_PRIVATE.immutable(),
        getElement());
    if (symbol != null) {
      return SymbolResolveResult.create(symbol);
    }
    final Symbol initializeSymbol =
        SymbolUtil.findSymbolInContext(myRealContext, "initialize", Type.INSTANCE_METHOD.asSet(), Context.INSTANCE_PRIVATE.immutable(), getElement());
    if (initializeSymbol != null) {
      return SymbolResolveResult.create(initializeSymbol);
    }
    // Neither method is found, so the reference falls back to the scope symbol of the real context
    // rather than to the empty result.
    return SymbolResolveResult.create(SymbolUtil.getScopeContext(myRealContext));
  }
}
