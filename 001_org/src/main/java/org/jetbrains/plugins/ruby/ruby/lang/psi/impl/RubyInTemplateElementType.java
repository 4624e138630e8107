/*
 * Abstract stub file element type that parses Ruby code embedded in templates. parseContents finds
 * the language level for the chameleon node, then uses a lexer and a parser built for that level
 * by subclass implementations of createLexer and createParser. It returns the first child of the
 * parsed root.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyParser;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public abstract class RubyInTemplateElementType extends IStubFileElementType {
  public RubyInTemplateElementType(@NonNls final String stringId) {
    super(stringId, RubyLanguage.INSTANCE);
  }

  @NotNull
  public ASTNode parseContents(ASTNode chameleon) {
    PsiBuilderFactory factory = PsiBuilderFactory.getInstance();
    // The level is found once and given to both the lexer and the parser, so tokenizing and
    // parsing follow the same Ruby version.
    final LanguageLevel languageLevel = RubyPsiUtil.getInstance().getLanguageLevel(chameleon.getPsi());
    final Lexer lexer = createLexer(languageLevel);
    // The builder reads only the chameleon's own characters, not the whole enclosing file.
    PsiBuilder builder = factory.createBuilder(chameleon.getPsi().getProject(), chameleon, lexer, getLanguage(), chameleon.getChars());

    final RubyParser parser = createParser(languageLevel);

    // The root node produced by parse is a wrapper; only its first child is returned.
    final ASTNode node = parser.parse(this, builder).getFirstChildNode();
    return node;
  }

  @NotNull
  public abstract Lexer createLexer(@NotNull final LanguageLevel languageLevel);

  @NotNull
  public abstract RubyParser createParser(@NotNull final LanguageLevel languageLevel);
}
