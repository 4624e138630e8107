/*
 * Resolves a field reference to a symbol and decides whether it points at a given element.
 * Resolution first builds a local-variable symbol from the field itself, then looks the field's
 * name up among field types in the context taken from the real context. The reference match
 * accepts the inherited answer first. It then accepts any declaration of the resolved symbol that
 * is the very element asked about. When nothing resolves, an element with equal text is accepted.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.findUsages.RubyUsageTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

public class RFieldReference extends RNamedReference {
  public RFieldReference(Project project, RField identifier, RPsiElement expression) {
    super(project, identifier, expression);
  }

  @Override
  @NotNull
  public SymbolResolveResult resolveToSymbol() {
    ProgressManager.checkCanceled();
    // A non-null local symbol ends resolution here, so the context lookup below runs only when
    // this returns null.
    Symbol symbol = SymbolUtil.createLocalVariableSymbol((RField)myElement, myElement.getText());
    if (symbol == null) {
      final Context context = Context.getContext(myRealContext);
      symbol = resolveToSymbol(getName(), Types.FIELDS, context);
    }
    final SymbolResolveResult result = symbol == null ? SymbolResolveResult.EMPTY_RESULT : SymbolResolveResult.create(symbol);
    return result;
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    if (super.isReferenceTo(element)) {
      return true;
    }
    final Context context = Context.getContext(myRealContext);

    // This lookup repeats the context search from resolveToSymbol, without the local-variable
    // step, so that its declarations can be compared.
    final Symbol symbol = resolveToSymbol(getName(), Types.FIELDS, context);

    if (symbol != null) {
      // The raw double cast lets the declaration collection be walked as PsiElements; the match is
      // by identity, not equality.
      for (PsiElement decl : (Collection<PsiElement>)(Collection)symbol.getAllDeclarations(getElement())) {
        if (decl == element) {
          return true;
        }
      }
    }
    // A field that is none of its own context's matches by equal text alone; the flag on myElement
    // lets usage typing report it as a text occurrence.
    if(symbol == null && myElement.getText().equals(element.getText())) {
      myElement.putUserData(RubyUsageTypeProvider.TEXT_OCCURRENCE_KEY, true);
      return true;
    }
    return false;
  }
}
