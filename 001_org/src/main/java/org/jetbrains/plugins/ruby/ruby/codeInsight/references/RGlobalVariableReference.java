/*
 * Resolves a global variable reference among symbols typed as global variables or aliases, using
 * the element's full text as the lookup key in the context of the real context. Multi-resolve
 * short-circuits when the element is itself a declaration. In that case it returns one valid
 * result that wraps the element as a global-variable symbol, so a declaration resolves to itself.
 * Otherwise the inherited multi-resolve runs.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.SymbolPsiResolveResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;

public class RGlobalVariableReference extends RNamedReference {

  /**
   * Including aliases lets a global introduced by an alias resolve along with ordinary global
   * variables.
   */
  private static final TypeSet globalVariableTypes = new TypeSet(new Type[]{Type.GLOBAL_VARIABLE, Type.ALIAS});

  public RGlobalVariableReference(Project project, RGlobalVariable identifier, RPsiElement expression) {
    super(project, identifier, expression);
  }

  @Override
  @NotNull
  public SymbolResolveResult resolveToSymbol() {
    ProgressManager.checkCanceled();
    final Context context = Context.getContext(myRealContext);
    // The full element text is the key here, whereas the field reference looks up getName().
    String text = myElement.getText();
    Symbol symbol = resolveToSymbol(text, globalVariableTypes, context);
    return symbol == null ? SymbolResolveResult.EMPTY_RESULT : SymbolResolveResult.create(symbol);
  }

  @Override
  @NotNull
  protected ResolveResult[] multiResolveInner(final boolean incompleteCode) {
    // A declaring occurrence needs no lookup; it becomes its own single target, marked valid.
    if (RubyPsiUtil.getInstance().isDeclaration(myElement)) {
      return new ResolveResult[]{new SymbolPsiResolveResult(myElement, new PsiElementSymbol<PsiElement>(myElement,
          myElement.getText(), Type.GLOBAL_VARIABLE), true)};
    }
    // Non-declaring occurrences go through the inherited multi-resolve.
    return super.multiResolveInner(incompleteCode);
  }
}
