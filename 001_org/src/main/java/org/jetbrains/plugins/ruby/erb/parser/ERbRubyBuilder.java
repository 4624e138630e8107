/*
 * Adapts the Ruby parser builder for Ruby code embedded in ERb, tagging its error messages and
 * letting ERb tokens count as acceptable error tokens.
 */
package org.jetbrains.plugins.ruby.erb.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.psi.IERbElementType;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilderImpl;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class ERbRubyBuilder extends RBuilderImpl {
  public ERbRubyBuilder(@NotNull PsiBuilder psiBuilder, final LanguageLevel langLevel) {
    super(psiBuilder, langLevel);
  }

  public void error(@NotNull String message) {
    // The "[RUBY] " prefix marks errors raised while parsing embedded Ruby.
    super.error("[RUBY] " + message);
  }

  public boolean isAcceptableErrorToken(IElementType tokenType) {
    // Any ERb element token is accepted, beyond what the Ruby builder already allows.
    return tokenType instanceof IERbElementType || super.isAcceptableErrorToken(tokenType);
  }

}
