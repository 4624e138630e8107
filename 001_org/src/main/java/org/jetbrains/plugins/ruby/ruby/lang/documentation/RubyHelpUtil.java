package org.jetbrains.plugins.ruby.ruby.lang.documentation;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;

/**
 * Links of Ruby documentation text.
 */
public class RubyHelpUtil {
  @NonNls private static final String PSI_ELEMENT_PROTOCOL = "psi_element://";

  private RubyHelpUtil() {
  }

  /**
   * @return a link to the symbol the documentation view follows by the symbol's qualified name; a
   *         method's link shows Class#method, a class's or module's its name
   */
  @NotNull
  public static String createRefText(@NotNull final Symbol symbol, final boolean isMethod) {
    final String qualifiedName = SymbolUtil.getSymbolFullQualifiedName(symbol);
    final Symbol parent = symbol.getParentSymbol();
    final String text = isMethod && parent != null && parent.getName() != null
                        ? parent.getName() + "#" + symbol.getName() : symbol.getName();
    return "<a href=\"" + PSI_ELEMENT_PROTOCOL + qualifiedName + "\"><code>" + text + "</code></a>";
  }
}
