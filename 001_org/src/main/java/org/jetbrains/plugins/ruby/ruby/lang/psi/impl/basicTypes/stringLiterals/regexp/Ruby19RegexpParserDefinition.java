/*
 * Defines how the Ruby 1.9 regexp dialect is lexed, parsed and wrapped into files. It reuses the
 * platform regexp lexer, parser and file classes, but gives the lexer and the parser the same
 * capability set so tokens and grammar agree. The file node type and the created files are bound
 * to Ruby19RegexpLanguage, which keeps these trees apart from the base regexp language's.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;

import java.util.EnumSet;

import org.intellij.lang.regexp.RegExpCapability;
import org.intellij.lang.regexp.RegExpFile;
import org.intellij.lang.regexp.RegExpLexer;
import org.intellij.lang.regexp.RegExpParser;
import org.intellij.lang.regexp.RegExpParserDefinition;
import org.jetbrains.annotations.NotNull;

public class Ruby19RegexpParserDefinition extends RegExpParserDefinition {
  /**
   * A distinct file element type tied to the Ruby 1.9 language keeps these trees separate from the
   * inherited regexp language's trees.
   */
  public static final IFileElementType RUBY19_REGEXP_FILE = new IFileElementType("RUBY19_REGEXP_FILE", Ruby19RegexpLanguage.INSTANCE);
  /**
   * This set is shared by createLexer and createParser, so adding or removing a capability changes
   * both at once.
   */
  private final EnumSet<RegExpCapability> capabilities = EnumSet.of(RegExpCapability.DANGLING_METACHARACTERS, RegExpCapability.OMIT_NUMBERS_IN_QUANTIFIERS, RegExpCapability.OCTAL_NO_LEADING_ZERO, RegExpCapability.ALLOW_HEX_DIGIT_CLASS, RegExpCapability.POSIX_BRACKET_EXPRESSIONS);

  public Ruby19RegexpParserDefinition() {
  }

  @Override
  @NotNull
  public Lexer createLexer(Project project) {
    // A new lexer is built on each call, all from the same capability set.
    RegExpLexer regExpLexer = new RegExpLexer(this.capabilities);
    return regExpLexer;
  }

  @Override
  public PsiParser createParser(Project project) {
    return new RegExpParser(this.capabilities);
  }

  @Override
  public IFileElementType getFileNodeType() {
    return RUBY19_REGEXP_FILE;
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    // Files are created with the Ruby 1.9 language rather than the inherited default, so injected
    // text reaches this dialect's support.
    return new RegExpFile(viewProvider, Ruby19RegexpLanguage.INSTANCE);
  }
}
