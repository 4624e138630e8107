package org.jetbrains.plugins.ruby.rdoc.yard;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;

/**
 * A YARD tag that declares members of the documented class, as "@attr" does.
 */
public interface DocumentationSymbolProducer {
  @NotNull
  Collection<DocumentationSymbol> createDocumentationSymbols();
}
