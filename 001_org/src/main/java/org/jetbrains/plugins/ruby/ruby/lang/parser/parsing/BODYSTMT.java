/*
 * Parses a body of statements followed by any number of rescue clauses, then an optional else and
 * an optional ensure. Each clause is wrapped in its own node. parse wraps what parseContents
 * produces in a BODY_STATEMENT node. parseContents opens a builder scope on the four ending
 * keywords before parsing and closes it at the end. The closing "end" itself is left for the
 * caller.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments.LHS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.THEN;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;

/**
 * bodystmt : compstmt (kRESCUE exc_list [tASSOC lhs] then compstmt)* [kELSE compstmt] [kENSURE compstmt]
 * -- the variable after "=>" is the rescue block's BLOCK_VARIABLES.
 * -- the body of def, class, module and begin, up to its "end", which the caller matches.
 */
public class BODYSTMT implements RubyTokenTypes {
  private static final TokenSet BODY_ENDS = TokenSet.create(kRESCUE, kELSE, kENSURE, kEND);

  @NotNull
  public static IElementType parse(RBuilder builder) {
    final RMarker marker = builder.mark();
    parseContents(builder);
    return marker.done(RubyElementTypes.BODY_STATEMENT);
  }

  /**
   * The body without its node, as when a body is parsed again alone.
   */
  public static void parseContents(RBuilder builder) {
    // Every path below reaches finishScope, because there are no early returns. Any return added
    // here must also close the scope.
    builder.startScope(BODY_ENDS);
    COMPSTMT.parse(builder, BODY_ENDS);
    while (builder.compare(kRESCUE)) {
      final RMarker rescue = builder.mark();
      builder.advanceLexer();
      final RMarker exceptions = builder.mark();
      // The list node is only made when at least one class was parsed. A bare "rescue" or "rescue
      // => e" gets no LIST_OF_EXPRESSIONS, and "rescue A, B" gets one holding two items.
      if (ListParsingUtil.parseCommaDelimitedExpressions(builder, EXCEPTION_CLASS) > 0) {
        exceptions.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
      }
      else {
        exceptions.drop();
      }
      if (builder.compareAndEat(tASSOC)) {
        final RMarker variable = builder.mark();
        if (LHS.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
          builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
        }
        // The node is completed even when LHS found nothing, so "rescue =>" still yields
        // BLOCK_VARIABLES, with an error reported before it.
        variable.done(RubyElementTypes.BLOCK_VARIABLES);
      }
      THEN.parse(builder);
      COMPSTMT.parse(builder, BODY_ENDS);
      rescue.done(RubyElementTypes.RESCUE_BLOCK);
    }
    if (builder.compare(kELSE)) {
      final RMarker elseBlock = builder.mark();
      builder.advanceLexer();
      // The else body stops only at ensure or end; a rescue no longer ends it.
      COMPSTMT.parse(builder, TokenSet.create(kENSURE, kEND));
      elseBlock.done(RubyElementTypes.ELSE_BLOCK);
    }
    if (builder.compare(kENSURE)) {
      final RMarker ensure = builder.mark();
      builder.advanceLexer();
      COMPSTMT.parse(builder, kEND);
      ensure.done(RubyElementTypes.ENSURE_BLOCK);
    }
    builder.finishScope();
  }

  private static final ParsingMethod EXCEPTION_CLASS = new ParsingMethod() {
    @NotNull
    public IElementType parse(RBuilder builder) {
      // A leading "*" parses a splatted list such as "rescue *ERRORS". Any other item is a single
      // argument expression.
      return builder.compare(tSTAR) ? CALL_ARGS.parseArrayToArguments(builder) : ARG.parse(builder);
    }
  };
}
