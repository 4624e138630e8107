/*
 * Parses a Ruby file's text into its tree. The language level found for the PSI file configures
 * both the lexer and the parser, so the same text may be tokenized and parsed differently at
 * different levels.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * The root node type of Ruby files: a file is lexed and parsed at its own language level.
 */
public class RubyFileElementType extends IStubFileElementType {
  public RubyFileElementType() {
    super("RUBY_FILE", RubyLanguage.INSTANCE);
  }

  @Override
  protected ASTNode doParseContents(ASTNode chameleon, PsiElement psi) {
    final LanguageLevel level = RubyPsiUtil.getInstance().getLanguageLevel(psi);
    final PsiBuilder builder = PsiBuilderFactory.getInstance()
      .createBuilder(psi.getProject(), chameleon, new RubyLexer(level), getLanguage(), chameleon.getChars());
    // RubyParser builds a root node of this type, and getFirstChildNode returns the node under
    // that root as the file's contents.
    return new RubyParser(level).parse(this, builder).getFirstChildNode();
  }
}
