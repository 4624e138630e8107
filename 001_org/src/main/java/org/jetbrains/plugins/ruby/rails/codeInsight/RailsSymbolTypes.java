package org.jetbrains.plugins.ruby.rails.codeInsight;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;

/**
 * The kinds of the symbols Rails adds to the symbol tree.
 */
public class RailsSymbolTypes {
  /**
   * A name a controller's helper_method call hands to its views: not a method of its own but a
   * call the views make of the controller's method of that name.
   */
  public static final Type HELPER_METHOD_SYMBOL = Type.CALL_ACCESS;

  private RailsSymbolTypes() {
  }
}
