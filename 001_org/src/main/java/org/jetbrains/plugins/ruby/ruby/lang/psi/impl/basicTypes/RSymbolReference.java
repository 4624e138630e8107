package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The reference of a :symbol: its name (what follows the colon) is looked up as a name written at
 * the symbol's place, e.g. the method or variable :foo stands for in send(:foo) or
 * before_filter :foo. Soft: a symbol that names nothing is no error.
 */
public class RSymbolReference extends RSymbolOrAssocKeyReference {
  public RSymbolReference(final RPsiElement symbol) {
    super(symbol);
  }
}
