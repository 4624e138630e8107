package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IReparseableElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilderImpl;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyInTemplateElementType;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Chameleon element type whose content is reparsed on its own. parseNode handles the leading part,
 * and the rest is parsed as statements up to EOF.
 */
public abstract class RubyReparsableType extends IReparseableElementType {

  public RubyReparsableType(@NonNls String debugName) {
    super(debugName, RubyLanguage.INSTANCE);
  }

  @Override
  protected ASTNode doParseContents(@NotNull ASTNode chameleon,
                                    @NotNull PsiElement psi) {
    final RBuilder mb = createReparseBuilder(chameleon, psi);

    /*All the parsing happens in context of fake builder.*/
    final RMarker rootMarker = mb.mark();

    parseNode(mb);

    // tEOF is the only stop token, so every remaining statement is consumed.
    COMPSTMT.parseSTMTS(mb, TokenSet.create(RubyTokenTypes.tEOF));

    //Just in case :)
    mb.passEOLs();
    // Trailing line ends, whitespace and comments are consumed before the root closes, so they
    // fall inside the node.
    mb.passWhiteSpacesAndComments();
    rootMarker.done(this);

    return mb.getTreeBuilt().getFirstChildNode();
  }

  /**
   * Creates the builder for reparsing. Inside Ruby template files the template
   * element type supplies its own lexer and parser.
   * @param chameleon merged context node with content that should be (re)parsed.
   * @param psi context PSI of processed element.
   * @return return a builder, for which second possible lexer can be used.
   */
  private RBuilder createReparseBuilder(@NotNull ASTNode chameleon, @NotNull PsiElement psi) {
    final Project project = psi.getProject();
    final PsiFile file = psi.getContainingFile();
    final LanguageLevel level = RubyPsiUtil.getInstance().getLanguageLevel(psi);
    final Lexer dedicatedLexer;
    final RubyParser parser;

    // In Ruby template files, the template element type supplies the lexer and parser for the
    // current language level.
    if (file instanceof PsiFileImpl && ((PsiFileImpl)file).getContentElementType() instanceof RubyInTemplateElementType) {
      final RubyInTemplateElementType type = (RubyInTemplateElementType)file.getNode().getElementType();
      dedicatedLexer = type.createLexer(level);
      parser = type.createParser(level);
    }
    else {
      // A null lexer lets the factory take the lexer from the language.
      dedicatedLexer = null;
      parser = null;
    }

    final Language language = getLanguageForParser(psi);
    PsiBuilder psiBuilder =
      PsiBuilderFactory.getInstance().createBuilder(project, chameleon, dedicatedLexer, language, chameleon.getChars());

    // The template parser's builder is preferred, so its createBuilder override applies.
    return parser != null ? parser.createBuilder(psiBuilder) : new RBuilderImpl(psiBuilder, level);
  }

  protected abstract void parseNode(@NotNull RBuilder rb);
}
