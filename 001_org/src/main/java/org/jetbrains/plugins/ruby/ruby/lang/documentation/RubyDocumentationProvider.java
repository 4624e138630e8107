package org.jetbrains.plugins.ruby.ruby.lang.documentation;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Quick documentation of Ruby code: the comments written before a method, class, module or other
 * declaration, as HTML; none for an element without them.
 */
public class RubyDocumentationProvider implements DocumentationProvider {
  @Nullable
  public String generateDoc(final PsiElement element, @Nullable final PsiElement originalElement) {
    final String help = element != null ? RubyCommentsUtil.getPsiHelp(element) : null;
    if (help == null) {
      return null;
    }
    // a container's symbol lets the names in the text link to the classes and methods they name
    return RubyDocumentationMarkupUtil.processCodeDocumentation(
      element instanceof RContainer ? SymbolUtil.getSymbolByContainer((RContainer)element) : null, help);
  }
}
