/*
 * Parses the arguments of a call written with parentheses into a LIST_OF_EXPRESSIONS node. `parse`
 * dispatches on the opening token. `tfLPAREN` always yields a plain argument list. `tLPAREN_ARG`
 * is ambiguous: the parentheses may be a grouped expression that begins the first argument, or may
 * enclose the whole list, and parseGroupedArgs settles this after parsing. ListParsingMethod
 * parses one element per call and keeps flags across calls, so each list needs its own instance.
 * parseList wraps an already parsed lead expression or a fresh list.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.EXPR;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assocs.ASSOC_OR_ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * '(' call_args ')'
 */

public class PAREN_ARGS implements RubyTokenTypes {

  /**
   * Returns EMPTY_INPUT without consuming anything when neither paren token is next.
   */
  @NotNull
  public static IElementType parse(RBuilder builder) {
    if (builder.compare(tfLPAREN)) {
      return parseParenList(builder);
    } else if (builder.compare(tLPAREN_ARG)) {
      return parseGroupedArgs(builder);
    } else {
      return RubyElementTypes.EMPTY_INPUT;
    }

  }

  /**
   * The list may be empty; the closing paren is matched with EOLs ignored, and LIST_OF_EXPRESSIONS
   * is always returned.
   */
  private static IElementType parseParenList(RBuilder builder) {
    builder.match(tfLPAREN);
    IElementType listOfExpressions = parseList(builder, null, RubyElementTypes.EMPTY_INPUT);
    builder.matchIgnoreEOL(tRPAREN);
    return listOfExpressions;
  }

  /**
   * With EMPTY_INPUT the whole list is parsed fresh; otherwise parsedExpr is already parsed and
   * more elements are read only if a comma follows, else the node wraps just that lead expression.
   */
  public static IElementType parseList(@NotNull RBuilder builder, @Nullable RMarker marker, @NotNull IElementType parsedExpr) {
    if (marker == null) marker = builder.mark();
    if (parsedExpr == RubyElementTypes.EMPTY_INPUT) {
      ListParsingUtil.parseCommaDelimitedExpressions(builder, new ListParsingMethod(), !builder.isRuby18enabled());
    } else if (builder.compareIgnoreEOL(tCOMMA)) {
      ListParsingUtil.parseCommaDelimitedExpressionWithLeadExpr(builder, parsedExpr, new ListParsingMethod(), !builder.isRuby18enabled());
    }
    marker.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
    return RubyElementTypes.LIST_OF_EXPRESSIONS;
  }

  /**
   * Flags accumulate over the calls for one list, and `first` is true only during the first call.
   */
  private static class ListParsingMethod implements ParsingMethod {
    private boolean assocSeen;
    private boolean starSeen;
    private boolean ampersandSeen;
    private boolean commandSeen;
    private boolean first = true;

    public boolean isAssocSeen() {
      return assocSeen;
    }

    public boolean isStarSeen() {
      return starSeen;
    }

    public boolean isAmpersandSeen() {
      return ampersandSeen;
    }

    @Override
    @NotNull
    public IElementType parse(RBuilder builder) {
      try {
        // Once a command call or block argument has been parsed, each further call consumes
        // nothing and returns EMPTY_INPUT.
        if (commandSeen) return RubyElementTypes.EMPTY_INPUT;
        if (ampersandSeen) return RubyElementTypes.EMPTY_INPUT;
        else if (builder.compare(tAMPER)) {
          ampersandSeen = true;
          return CALL_ARGS.parseBlockToArg(builder);
        } else if (builder.compare(tSTAR) && !(builder.isRuby18enabled() && starSeen)) {
          // Ruby 1.8 takes only one splat argument
          starSeen = true;
          return CALL_ARGS.parseArrayToArguments(builder);
        } else if (builder.compare(Ruby19TokenTypes.tDOUBLE_STAR)) {
          assocSeen = true;
          return CALL_ARGS.parseHashToArguments(builder);
        } else {
          final RMarker marker = builder.mark();
          final IElementType expression = EXPR.parse(builder);
          // The expression is parsed first; ASSOC_OR_ARG may then extend it into an association or
          // a command.
          IElementType command_assoc = ASSOC_OR_ARG.parseWithLeadArg(builder, marker, expression);
          if (LexicalBNF.COMMANDS.contains(command_assoc)) {
            // A command call is accepted only as the first element; elsewhere an error is
            // recorded, but commandSeen is still set.
            if (command_assoc == RubyElementTypes.COMMAND_CALL && !first) {
              builder.error(ErrorMsg.expected(RBundle.message("parsing.do.block")));
            }
            commandSeen = true;
          }
          if (command_assoc == RubyElementTypes.ASSOC) assocSeen = true;
          return command_assoc;
        }
      } finally {
        // `finally` clears `first` after every call, including early returns.
        first = false;
      }
    }
  }

  private static IElementType parseGroupedArgs(RBuilder builder) {
    RMarker lparen = builder.mark();
    builder.match(tLPAREN_ARG);
    builder.passEOLs();
    // When the next token can start a full expression, the parentheses become a grouped
    // expression. ARG then continues after it, and parseList adds any comma-separated rest.
    if (builder.compare(EXPR.INDICATOR_TOKENS)) {
      EXPR.parse(builder);
      builder.matchIgnoreEOL(tRPAREN);
      lparen.done(RubyElementTypes.GROUPED_EXPRESSION);
      return parseList(builder, lparen.precede(),
              ARG.parseWithLeadPRIMARY(builder, lparen.precede(), RubyElementTypes.GROUPED_EXPRESSION));
    } else {
      final ListParsingMethod lpmethod = new ListParsingMethod();
      final RMarker listOfExpressions = builder.mark();
      // More than one element, or any association, splat or block argument, means the parentheses
      // enclose the argument list, so the paren marker is dropped. For example, `(a, b)` counts 2.
      if (ListParsingUtil.parseCommaDelimitedExpressions(builder, lpmethod) > 1 || lpmethod.isAssocSeen()
              || lpmethod.isStarSeen() || lpmethod.isAmpersandSeen()) {
        listOfExpressions.done(RubyElementTypes.LIST_OF_EXPRESSIONS);

        builder.matchIgnoreEOL(tRPAREN);
        lparen.drop();
        return RubyElementTypes.LIST_OF_EXPRESSIONS;
      } else {
        // A single plain element such as `(a)` is first re-marked as a grouped expression that ARG
        // may extend.
        listOfExpressions.drop();
        builder.matchIgnoreEOL(tRPAREN);
        lparen.done(RubyElementTypes.GROUPED_EXPRESSION);
        final RMarker list = lparen.precede();
        final IElementType arg = ARG.parseWithLeadPRIMARY(builder, lparen.precede(), RubyElementTypes.GROUPED_EXPRESSION);
        // GROUPED_EXPRESSION means ARG added nothing after the parentheses.
        if (arg == RubyElementTypes.GROUPED_EXPRESSION && !builder.compareIgnoreEOL(tCOMMA)) {
          // Nothing goes on after the parentheses, so they hold the whole argument list and the
          // paren stays a token of the call.
          list.rollbackTo();
          // The rollback undid the element parse, so the paren is matched again and the list is
          // reparsed with a new ListParsingMethod.
          builder.match(tLPAREN_ARG);
          final RMarker arguments = builder.mark();
          ListParsingUtil.parseCommaDelimitedExpressions(builder, new ListParsingMethod());
          arguments.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
          builder.matchIgnoreEOL(tRPAREN);
          return RubyElementTypes.LIST_OF_EXPRESSIONS;
        }
        // Otherwise the extended grouped expression leads the argument list, and any
        // comma-separated rest follows it.
        return parseList(builder, list, arg);
      }

    }
  }




}
