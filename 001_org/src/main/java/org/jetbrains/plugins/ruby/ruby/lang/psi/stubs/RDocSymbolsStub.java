package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;

/**
 * A stub that keeps the members that only the documentation of its element declares.
 */
public interface RDocSymbolsStub {
  @NotNull
  Set<DocumentationSymbol> getDocumentationSymbols();
}
