package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * An element whose documented members (from its RDoc comments) are kept in its stub.
 */
public interface RDocumentationSymbolsHolder extends RPsiElement {
  @NotNull
  Set<DocumentationSymbol> getDocumentationSymbols();
}
