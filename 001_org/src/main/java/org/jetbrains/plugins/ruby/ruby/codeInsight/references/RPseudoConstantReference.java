/*
 * Resolves the Ruby pseudo-constants super and self to symbols, and refuses to rename them. For
 * super inside a method, the first super method found is offered to the registered
 * RubySymbolProvider extensions and then, failing those, mapped through its own container symbol.
 * For self, the symbol of the enclosing scope is used. Any other text, or a lookup that finds
 * nothing, yields the empty result. Rename always throws, and binding always returns null.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriden.RubySuperMethodsSearch;

public class RPseudoConstantReference extends RPsiPolyVariantReferenceBase {
  public RPseudoConstantReference(final Project project, final RPseudoConstant constant, final RPsiElement context) {
    super(project, constant, context);
  }

  /**
   * super should be resolved to super method. self keyword - to the current container.
   *
   * @return resolve result
   */
  @NotNull
  public SymbolResolveResult resolveToSymbol() {
    // Lets a long resolve stop early: the call throws if the current operation has been cancelled.
    ProgressManager.checkCanceled();
    // The element's source text is compared with the string forms of the keyword token types to
    // tell super from self.
    final String name = myRealContext.getText();
    if (RubyTokenTypes.kSUPER.toString().equals(name)) {
      final RContainer container = myRealContext.getParentContainer();
      // The assertion only runs with assertions enabled. Without it a null container fails the
      // instanceof test below and ends in the empty result.
      assert  container != null : "Container cannot be null here";

      if (container instanceof RMethod) {
        // Only the first result of the super-method search is used, and it is null when the method
        // overrides nothing.
        final PsiElement superMethod = (PsiElement) RubySuperMethodsSearch.search((RMethod) container).findFirst();
        if (superMethod != null) {
          final RubySymbolProvider[] symbolProviders =
              Extensions.getExtensions(RubySymbolProvider.EP_NAME);
          // The first provider to return a non-null result wins. This lets extensions resolve
          // super methods that are not RMethod instances.
          for (RubySymbolProvider provider : symbolProviders) {
            final SymbolResolveResult result = provider.processSuperMethod(superMethod);
            if (result != null) return result;
          }
          // A super method that no provider handled and that is not an RMethod falls through to
          // the empty result.
          if (superMethod instanceof RMethod) {
            return SymbolResolveResult
                .create(SymbolUtil.getSymbolByContainer((RMethod) superMethod));
          }
        }
      }
    }
    // Also reached when super could not be resolved, but the check cannot match then because the
    // text is super.
    if (RubyTokenTypes.kSELF.toString().equals(name)) {
      final Symbol symbol = SymbolUtil.getScopeContext(myRealContext);
      if (symbol != null) {
        return SymbolResolveResult.create(symbol);
      }
    }
    return SymbolResolveResult.EMPTY_RESULT;
  }

  public PsiElement handleElementRename(final String s) throws IncorrectOperationException {
    // Pseudo-constants cannot be renamed, so the exception, whose message includes the keyword
    // text, aborts the rename.
    throw new IncorrectOperationException(
        RBundle.message("rename.cannot.rename.pseudo.constant", myRealContext.getText()));
  }

  public PsiElement bindToElement(final @NotNull PsiElement element) throws IncorrectOperationException {
    // Binding is not supported, and the null return leaves the reference unchanged.
    return null;
  }
}
