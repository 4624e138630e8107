/*
 * Gives files that require Sinatra their own symbol resolution. The rule applies to code inside
 * such a file that belongs to a module: the access context becomes MIXED and the lookup scope is
 * the Sinatra::Base class. Both methods first climb to the covering Ruby element, then look up its
 * module, then test its file.
 */
package org.jetbrains.plugins.ruby.sinatra;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public class SinatraSymbolProvider extends RubySymbolProviderBase {

  /**
   * Falls back to the base provider when there is no covering Ruby element or no module, or when
   * the file does not require Sinatra.
   */
  public Context getAccessContext(@NotNull PsiElement element) {
    RPsiElement rpsiElement = RubyPsiUtil.getInstance().getCoveringRPsiElement(element);
    final Module module = rpsiElement != null ? ModuleUtilCore.findModuleForPsiElement(rpsiElement) : null;
    if (module != null) {
      PsiFile file = rpsiElement.getContainingFile();
      if (SinatraUtil.isSinatraAppFile(file)) {
        return Context.MIXED;
      }
    }
    return super.getAccessContext(element);
  }


  public Symbol getSymbolScope(@NotNull PsiElement element) {
    RPsiElement rpsiElement = RubyPsiUtil.getInstance().getCoveringRPsiElement(element);
    final Module module = rpsiElement != null ? ModuleUtilCore.findModuleForPsiElement(rpsiElement) : null;
    // Null here means this provider adds no scope; unlike getAccessContext there is no fallback to
    // the base class.
    if (module == null) return null;
    PsiFile file = rpsiElement.getContainingFile();
    if (SinatraUtil.isSinatraAppFile(file))
      return SymbolUtil.findSymbol(element.getProject(), Type.CLASS, "Sinatra::Base", null);
    return null;
  }
}
