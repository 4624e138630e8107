/*
 * Supplies the Rake::DSL module as the symbol scope for PSI elements in files that pass the
 * rakefile naming check, so their code resolves against that module; any other element gets null.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public class RakeSymbolProvider extends RubySymbolProviderBase{
  @Override
  public Symbol getSymbolScope(@NotNull final PsiElement element) {
    RPsiElement topLevelParent = RubyPsiUtil.getInstance().getCoveringRPsiElement(element);
    // Elements with no covering Ruby PSI element get no scope.
    if (topLevelParent == null) return null;
    final VirtualFile file = topLevelParent.getContainingFile().getVirtualFile();
    if (!RakeUtilBase.isRakeFileByNamingConventions(file)) return null;

    // The module symbol is looked up by its qualified name in the element's project, with no
    // parent symbol.
    return SymbolUtil.findSymbol(element.getProject(), Type.MODULE, "Rake::DSL", null);
  }
}
