/*
 * Injects a regular-expression language into Ruby regexp literals that contain no #{...}
 * substitution. It collects the host's pattern-text child tokens and builds one host-relative
 * range. That range starts at the first such token and is as long as all of them together.
 * Depending on the host's Ruby language level, it registers either the platform regexp language or
 * the Ruby 1.9 dialect.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.InjectedLanguagePlaces;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;

import org.intellij.lang.regexp.RegExpLanguage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RubyVMOptions;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RRegexpLiteral;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RegexpInjector implements LanguageInjector {
  /**
   * Only these two token types count as pattern text, so the literal's delimiters and any other
   * children fall outside the injected range.
   */
  private final TokenSet contentTokens = TokenSet.create(RubyTokenTypes.tREGEXP_CONTENT, RubyTokenTypes.tESCAPE_SEQUENCE);

  public RegexpInjector() {
  }

  @Override
  public void getLanguagesToInject(@NotNull PsiLanguageInjectionHost host, @NotNull InjectedLanguagePlaces injectionPlacesRegistrar) {
    // Regexps with #{...} substitutions are not injected
    if (host instanceof RRegexpLiteral && PsiTreeUtil.getChildOfType(host, RExpressionSubstitution.class) == null) {
      ASTNode contentNode = host.getNode();
      if (contentNode != null) {
        ASTNode[] contentNodes = contentNode.getChildren(this.contentTokens);
        if (contentNodes.length > 0) {
          // getStartOffset is absolute in the file; the host's own start is subtracted on the
          // range line to make it relative to the host.
          int contentPos = contentNodes[0].getStartOffset();
          int contentLength = 0;
          ASTNode[] nodes = contentNodes;
          int nodeCount = contentNodes.length;

          for(int i = 0; i < nodeCount; ++i) {
            ASTNode node = nodes[i];
            // Example: a host at offset 100 whose first content token is at 101, with content
            // tokens of lengths 2 and 2, gives the range 1 to 5.
            contentLength += node.getTextLength();
          }

          // An empty literal such as // has no content length, so nothing is injected.
          if (contentLength > 0) {
            TextRange rangeInElement = new TextRange(contentPos - contentNode.getStartOffset(), contentPos - contentNode.getStartOffset() + contentLength);
            LanguageLevel languageLevel = RubyPsiUtil.getInstance().getLanguageLevel(host);
            Language injectionLanguage = RubyVMOptions.getInstance().isRuby18Enabled(languageLevel) ? RegExpLanguage.INSTANCE : Ruby19RegexpLanguage.INSTANCE;
            // Null prefix and suffix mean the injected text is exactly the host range.
            injectionPlacesRegistrar.addPlace(injectionLanguage, rangeInElement, null, null);
          }
        }
      }

    }
  }
}
