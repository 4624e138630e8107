/*
 * Parses a Ruby primary expression in two stages: parsePrimaryStart picks one parser by the
 * current token, then parseWithLeadPRIMARY loops over what may follow, namely references after "."
 * or "::", calls with parentheses, indexing with brackets and attached blocks. Each suffix closes
 * the marker around everything read so far and precedes it with a new one, so "a.b(1)" nests a
 * DOT_REFERENCE inside a CALL. The builder's do-block flag, which For and MODULE also switch,
 * decides whether "do" may start a block here; grouped expressions turn it back on.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.EXPR;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assocs.ASSOCS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.Array;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.LITERAL;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.OPERATION;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.REFS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.VARIABLE;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike.Regexp;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike.Strings;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike.Symbols;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike.Words;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.BRACE_BLOCK;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.BeginEnd;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Case;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.For;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.If;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Unless;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Until;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.While;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Yield;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.classes.CLASS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.classes.MODULE;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.F_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.METHOD;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * primary : literal | strings | variable | '(' compstmt ')' | '[' aref_args ']' | '{' assocs '}'
 *         | class | module | def | if | unless | while | until | case | for | begin | yield | lambda | flow keywords
 *         | primary '.' operation2 [paren_args] | primary tCOLON2 operation2 [paren_args]
 *         | primary '[' aref_args ']' | operation paren_args | primary brace_block
 */
public class PRIMARY implements RubyTokenTypes {
  /** What a block may follow: a method name or a call */
  private static final TokenSet BLOCK_CALLEES = TokenSet.create(RubyElementTypes.IDENTIFIER, RubyElementTypes.FID,
    RubyStubElementTypes.CONSTANT, RubyStubElementTypes.CALL, RubyElementTypes.DOT_REFERENCE, RubyElementTypes.COLON_REFERENCE,
    RubyElementTypes.SUPER, RubyStubElementTypes.BRACE_BLOCK_CALL, RubyStubElementTypes.DO_BLOCK_CALL);

  /**
   * These names, plus the two reference types, are what a tfLPAREN call may follow; after a
   * literal or any other node the loop stops at the parenthesis.
   */
  private static final TokenSet FUNCTION_NAMES =
    TokenSet.create(RubyElementTypes.IDENTIFIER, RubyElementTypes.FID, RubyStubElementTypes.CONSTANT, RubyElementTypes.SUPER);

  /**
   * The marker is opened before the start so suffixes can wrap it; an empty start is handled by
   * dropping it in parseWithLeadPRIMARY.
   */
  @NotNull
  public static IElementType parse(RBuilder builder) {
    final RMarker marker = builder.mark();
    final IElementType primary = parsePrimaryStart(builder);
    return parseWithLeadPRIMARY(builder, marker, primary);
  }

  /**
   * Takes the method calls, references, indexings and blocks that follow a primary parsed already;
   * the marker, before the primary, is closed or dropped.
   */
  @NotNull
  public static IElementType parseWithLeadPRIMARY(RBuilder builder, RMarker marker, IElementType primary) {
    if (primary == RubyElementTypes.EMPTY_INPUT) {
      marker.drop();
      return primary;
    }
    // For "a.b(1)[0]", with "(" and "[" lexed as tfLPAREN and tfLBRACK: a is read first, the dot
    // gives DOT_REFERENCE, the parenthesis then CALL and the bracket ARRAY_REFERENCE, each
    // wrapping the last, and the loop ends with result ARRAY_REFERENCE.
    IElementType result = primary;
    while (true) {
      if (builder.compare(tDOT) || builder.compare(tCOLON2)) {
        final IElementType type = builder.compare(tDOT) ? RubyElementTypes.DOT_REFERENCE : RubyElementTypes.COLON_REFERENCE;
        builder.advanceLexer();
        // Line breaks after the dot or "::" are skipped, so a chain may continue with its name on
        // the next line.
        builder.passEOLs();
        if (builder.compare(tfLPAREN)) {
          // receiver.(arguments) calls the receiver's call method
          PAREN_ARGS.parse(builder);
          result = marker.done(RubyStubElementTypes.CALL);
          // The fresh marker is made here and continue skips the precede at the loop's end, so
          // exactly one new marker waits for the next suffix.
          marker = marker.precede();
          continue;
        }
        if (OPERATION.parse2(builder) == RubyElementTypes.EMPTY_INPUT) {
          builder.error(ErrorMsg.expected(tIDENTIFIER));
        }
        // Even when no name follows, the reference is closed after the error so the tree keeps the
        // receiver.
        result = marker.done(type);
      }
      else if (builder.compare(tfLPAREN) && (FUNCTION_NAMES.contains(result) || result == RubyElementTypes.DOT_REFERENCE ||
                                             result == RubyElementTypes.COLON_REFERENCE)) {
        PAREN_ARGS.parse(builder);
        result = marker.done(RubyStubElementTypes.CALL);
      }
      else if (builder.compare(tfLBRACK)) {
        builder.advanceLexer();
        AREF_ARGS.parse(builder);
        builder.matchIgnoreEOL(tRBRACK);
        result = marker.done(RubyStubElementTypes.ARRAY_REFERENCE);
      }
      else if (BLOCK_CALLEES.contains(result) &&
               (builder.compare(tLBRACE) || (builder.compare(kDO) && builder.acceptDoBlockCall()))) {
        // Braces always form a block here but do only when do-blocks are accepted, which keeps
        // "for x in list do" from giving the do to list.
        final boolean brace = builder.compare(tLBRACE);
        BRACE_BLOCK.parse(builder);
        result = marker.done(brace ? RubyStubElementTypes.BRACE_BLOCK_CALL : RubyStubElementTypes.DO_BLOCK_CALL);
      }
      else {
        break;
      }
      marker = marker.precede();
    }
    // The marker left after the loop, the original one or the last preceded one, wraps nothing new
    // and is dropped; result is the outermost node built, or the start's type when no suffix
    // followed.
    marker.drop();
    return result;
  }

  /**
   * Tries the token checks in order and returns the first matching parser's result; a token
   * matching none falls to LITERAL.parse, whose result is passed on as is.
   */
  private static IElementType parsePrimaryStart(RBuilder builder) {
    if (builder.compare(TokenBNF.tSTRINGS_BEGINNINGS) || builder.compare(tXSTRING_BEG) ||
        builder.compare(Ruby19TokenTypes.tONE_CHARACTER_STRING)) {
      return Strings.parse(builder);
    }
    if (builder.compare(tREGEXP_BEG)) {
      return Regexp.parse(builder);
    }
    if (builder.compare(tWORDS_BEG) || builder.compare(tQWORDS_BEG)) {
      return Words.parse(builder);
    }
    if (builder.compare(Ruby19TokenTypes.tSYMBOLS_BEG) || builder.compare(Ruby19TokenTypes.tQSYMBOLS_BEG)) {
      return Symbols.parse(builder);
    }
    if (builder.compare(tHEREDOC_ID)) {
      return builder.parseSingleToken(tHEREDOC_ID, RubyElementTypes.HEREDOC_ID);
    }
    if (builder.compare(TokenBNF.tVARIABLES)) {
      return VARIABLE.parse(builder);
    }
    if (builder.compare(tFID)) {
      return builder.parseSingleToken(tFID, RubyElementTypes.FID);
    }
    if (builder.compare(TokenBNF.tREFS)) {
      return REFS.parse(builder);
    }
    // "::Foo" names a top-level constant and becomes a COLON_REFERENCE with no receiver, closed
    // even when the constant is missing.
    if (builder.compare(tCOLON3)) {
      final RMarker marker = builder.mark();
      builder.advanceLexer();
      if (builder.parseSingleToken(tCONSTANT, RubyStubElementTypes.CONSTANT) == null) {
        builder.error(ErrorMsg.expected(tCONSTANT));
      }
      return marker.done(RubyElementTypes.COLON_REFERENCE);
    }
    if (builder.compare(tLBRACK)) {
      return Array.parse(builder);
    }
    if (builder.compare(tLBRACE) || builder.compare(tfLBRACE)) {
      // The opening token type is passed on, so ASSOCS knows which of the two brace tokens began
      // it.
      return ASSOCS.parse(builder, builder.getTokenType());
    }
    if (builder.compare(tLPAREN) || builder.compare(tLPAREN_ARG) || builder.compare(tfLPAREN)) {
      return parseGroupedExpression(builder);
    }
    if (builder.compare(kCLASS)) {
      return CLASS.parse(builder);
    }
    if (builder.compare(kMODULE)) {
      return MODULE.parse(builder);
    }
    if (builder.compare(kDEF)) {
      return METHOD.parse(builder);
    }
    if (builder.compare(kIF)) {
      return If.parse(builder);
    }
    if (builder.compare(kUNLESS)) {
      return Unless.parse(builder);
    }
    if (builder.compare(kWHILE)) {
      return While.parse(builder);
    }
    if (builder.compare(kUNTIL)) {
      return Until.parse(builder);
    }
    if (builder.compare(kCASE)) {
      return Case.parse(builder);
    }
    if (builder.compare(kFOR)) {
      return For.parse(builder);
    }
    if (builder.compare(kBEGIN)) {
      return BeginEnd.parse(builder);
    }
    if (builder.compare(kYIELD)) {
      return Yield.parse(builder);
    }
    if (builder.compare(kDEFINED)) {
      return parseDefined(builder);
    }
    if (builder.compare(Ruby19TokenTypes.tLAMBDA)) {
      return parseLambda(builder);
    }
    // These flow keywords take only the keyword here; Next.parseWithCallArgs handles "next" with
    // arguments and rolls back when there are none.
    if (builder.compare(kRETURN)) {
      return builder.parseSingleToken(kRETURN, RubyElementTypes.RETURN_STATEMENT);
    }
    if (builder.compare(kBREAK)) {
      return builder.parseSingleToken(kBREAK, RubyElementTypes.BREAK_STATEMENT);
    }
    if (builder.compare(kNEXT)) {
      return builder.parseSingleToken(kNEXT, RubyElementTypes.NEXT_STATEMENT);
    }
    if (builder.compare(kREDO)) {
      return builder.parseSingleToken(kREDO, RubyElementTypes.REDO_STATEMENT);
    }
    if (builder.compare(kRETRY)) {
      return builder.parseSingleToken(kRETRY, RubyElementTypes.RETRY_STATEMENT);
    }
    return LITERAL.parse(builder);
  }

  /**
   * kDEFINED '(' expr ')' | kDEFINED primary
   */
  private static IElementType parseDefined(RBuilder builder) {
    final RMarker marker = builder.mark();
    builder.match(kDEFINED);
    // "defined?(a)" reads a full expression between the parentheses, skipping line breaks after
    // "("; without them only a primary with its suffixes is read, so "defined? a.b" covers a.b.
    final boolean parens = builder.compareAndEat(tfLPAREN);
    if (parens) {
      builder.passEOLs();
    }
    if ((parens ? EXPR.parse(builder) : parse(builder)) == RubyElementTypes.EMPTY_INPUT) {
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
    if (parens) {
      builder.matchIgnoreEOL(tRPAREN);
    }
    return marker.done(RubyElementTypes.DEFINED_STATEMENT);
  }

  /**
   * tLAMBDA ['(' f_args ')' | f_args] brace_block -- "->(x) { x + 1 }"
   */
  private static IElementType parseLambda(RBuilder builder) {
    final RMarker marker = builder.mark();
    builder.match(Ruby19TokenTypes.tLAMBDA);
    // Parameters may be in parentheses or bare, as in "-> x { x }"; with no parameters an empty
    // FUNCTION_ARGUMENT_LIST is still made.
    final boolean parens = builder.compare(tLPAREN) || builder.compare(tfLPAREN) || builder.compare(tLPAREN_ARG);
    if (parens) {
      builder.advanceLexer();
    }
    // Unlike METHOD, this marker sits after the opening parenthesis, so the argument list node
    // excludes the parentheses.
    final RMarker arguments = builder.mark();
    F_ARGS.parse(builder);
    arguments.done(RubyElementTypes.FUNCTION_ARGUMENT_LIST);
    if (parens) {
      builder.matchIgnoreEOL(tRPAREN);
    }
    // A missing block is reported as an expected "{", but the LAMBDA_CALL node is still closed.
    if (BRACE_BLOCK.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
      builder.error(ErrorMsg.expected(tLBRACE));
    }
    return marker.done(Ruby19ElementTypes.LAMBDA_CALL);
  }

  private static IElementType parseGroupedExpression(RBuilder builder) {
    final RMarker marker = builder.mark();
    // Consumes whichever of the three opening tokens matched.
    builder.advanceLexer();
    final boolean acceptDoBlockCall = builder.acceptDoBlockCall();
    try {
      // Do-blocks are allowed inside parentheses even where the caller switched them off, as in a
      // for header: in "for x in (a.each do end) do" the inner do attaches to a.each; the caller's
      // flag is restored in finally.
      builder.setAcceptDoBlockCall(true);
      // Statements are read up to the closing parenthesis, so "(a; b)" groups two statements in
      // one node.
      COMPSTMT.parseSTMTS(builder, TokenSet.create(tRPAREN));
    }
    finally {
      builder.setAcceptDoBlockCall(acceptDoBlockCall);
    }
    builder.matchIgnoreEOL(tRPAREN);
    return marker.done(RubyElementTypes.GROUPED_EXPRESSION);
  }

}
