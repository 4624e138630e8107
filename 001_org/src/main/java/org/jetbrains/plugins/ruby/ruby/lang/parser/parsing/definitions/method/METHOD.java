/*
 * Parses def definitions: the method name goes into a NAME node, together with its receiver for a
 * singleton method, the parameters into FUNCTION_ARGUMENT_LIST, and the body up to "end" inside a
 * scope ending at kEND. The result is METHOD, or SINGLETON_METHOD when a dot or "::" follows the
 * first name part.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.BODYSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.VARIABLE;

/**
 * kDEF fname f_arglist bodystmt kEND | kDEF singleton ('.' | tCOLON2) fname f_arglist bodystmt kEND
 * -- the name, with the singleton's CLASS_OBJECT, in a NAME node
 * f_arglist : '(' f_args opt_nl ')' | f_args term -- in a FUNCTION_ARGUMENT_LIST node, parentheses included
 */
public class METHOD implements RubyTokenTypes {
  /**
   * Opening tokens that make the parameter list parenthesised.
   */
  private static final TokenSet PARENS = TokenSet.create(tfLPAREN, tLPAREN, tLPAREN_ARG);

  @NotNull
  public static IElementType parse(RBuilder builder) {
    final RMarker start = builder.mark();
    builder.match(kDEF);
    IElementType type = RubyStubElementTypes.METHOD;
    final RMarker name = builder.mark();
    // Opened at the same spot as name, so the first name part can later be closed as the receiver
    // or dropped.
    final RMarker object = builder.mark();
    final IElementType first = builder.compare(TokenBNF.kPSEUDO_CONSTANTS) || builder.compare(TokenBNF.tVARS)
                               ? VARIABLE.parse(builder) : FNAME.parse(builder);
    if (first == RubyElementTypes.EMPTY_INPUT) {
      builder.error(ErrorMsg.expected(tIDENTIFIER));
    }
    // E.g. "def x.foo": x is parsed first, the dot closes it as CLASS_OBJECT, FNAME then reads foo
    // and the type becomes SINGLETON_METHOD; for "def foo" this marker is dropped and foo stays
    // directly in NAME.
    if (builder.compare(tDOT) || builder.compare(tCOLON2)) {
      object.done(RubyElementTypes.CLASS_OBJECT);
      builder.advanceLexer();
      if (FNAME.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
        builder.error(ErrorMsg.expected(tIDENTIFIER));
      }
      type = RubyStubElementTypes.SINGLETON_METHOD;
    }
    else {
      object.drop();
    }
    name.done(RubyElementTypes.NAME);
    // Marked before the parenthesis so FUNCTION_ARGUMENT_LIST spans the parentheses too; line
    // breaks after "(" are skipped so parameters may start on the next line.
    final RMarker arguments = builder.mark();
    final boolean parens = builder.compare(PARENS);
    if (parens) {
      builder.advanceLexer();
      builder.passEOLs();
    }
    F_ARGS.parse(builder);
    if (parens) {
      builder.matchIgnoreEOL(tRPAREN);
    }
    arguments.done(RubyElementTypes.FUNCTION_ARGUMENT_LIST);
    builder.startScope(TokenSet.create(kEND));
    BODYSTMT.parse(builder);
    builder.finishScope();
    builder.matchIgnoreEOL(kEND);
    return start.done(type);
  }
}
