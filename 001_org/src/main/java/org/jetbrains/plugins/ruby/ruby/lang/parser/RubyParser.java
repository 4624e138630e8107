/*
 * Parses a whole Ruby file into an AST. It wraps the platform PsiBuilder in an RBuilder at the
 * parser's language level and runs the PROGRAM grammar rule. When a root type is given, it closes
 * a root marker around everything, then checks that every token was consumed and returns the built
 * tree. Subclasses may override createBuilder, which the reparse path also calls to get a matching
 * builder.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.PROGRAM;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilderImpl;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyParser implements PsiParser {

  @NotNull
  @Override
  public ASTNode parse(@Nullable IElementType root, @NotNull PsiBuilder builder) {
    try {
      // Only when debug logging is on, this warns if the current thread has flagged itself as
      // building a file symbol tree. An unset ThreadLocal yields null, so no warning is given.
      if (logger.isDebugEnabled()) {
        final Boolean bool = inSymbolBuilding.get();
        if (bool == Boolean.TRUE) {
          logger.warn("[" + Thread.currentThread().getId()+ "] Parsing attempt during building FileSymbolTree detected!");
        }
      }
    }
    catch (StackOverflowError e) {
      throw e;
    }

    final RBuilder rbuilder = createBuilder(builder);
    // Boolean.valueOf on the property string is true only for "true" in any letter case, and an
    // absent property gives false.
    builder.setDebugMode(Boolean.valueOf(System.getProperty("ruby.debug.parser")));
    try {
      // The marker is opened before any token is consumed, so when a root type is given it spans
      // the whole file.
      RMarker rootMarker = root != null ? rbuilder.mark(false) : null;


      try {
        PROGRAM.parse(rbuilder);

        if (root != null) {
          rootMarker.done(root);
        }
      }
      catch (StackOverflowError e) {
        throw e;
      }


      try {
        logger.assertTrue(builder.eof(), "NOT ALL TOKENS WERE PARSED!!!");

        if (rbuilder.isDEBUG()) {
          rbuilder.printDebugStats();
        }
      }
      catch (StackOverflowError e) {
        throw e;
      }
    }
    catch (StackOverflowError e) {
      // A stack overflow while parsing is logged together with the source text, and control then
      // falls through, so the partly built tree is still returned.
      logger.error("SOE while parsing\n" + builder.getOriginalText());
    }
    try {
      return rbuilder.getTreeBuilt();
    }
    catch (StackOverflowError e) {
      throw e;
    }
  }

  protected RBuilderImpl createBuilder(@NotNull PsiBuilder builder) {
    return new RBuilderImpl(builder, myLanguageLevel);
  }

  private static final Logger logger = Logger.getInstance(RubyParser.class.getName());
  public static final ThreadLocal<Boolean> inSymbolBuilding = new ThreadLocal<Boolean>();

  protected final LanguageLevel myLanguageLevel;

  public RubyParser(LanguageLevel level) {
    myLanguageLevel = level;
  }
}
