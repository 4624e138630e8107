/*
 * Parses the arguments of a command written without parentheses. When the current token cannot
 * start such an argument nothing is consumed; a spaced parenthesis goes to PAREN_ARGS; otherwise a
 * comma list becomes LIST_OF_EXPRESSIONS. Each item is a block argument, an array or hash splat, a
 * yield or super command, an association, or an argument that may turn into a nested command. The
 * splat helpers are public and used elsewhere too, as by when clauses and hash literals.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assocs.ASSOC_OR_ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary.PAREN_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary.PRIMARY;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;

/**
 * call_args : args [',' assocs] [',' block_arg] | assocs [',' block_arg] | block_arg | command
 * -- the arguments of a command, without parentheses, as a LIST_OF_EXPRESSIONS.
 */
public class CALL_ARGS implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder builder) {
    if (!builder.compare(COMMAND_OR_ARG.COMMAND_ARGUMENT_STARTS)) {
      return RubyElementTypes.EMPTY_INPUT;
    }
    if (builder.compare(tLPAREN_ARG)) {
      // a space between the name and the parenthesis
      return PAREN_ARGS.parse(builder);
    }
    final RMarker list = builder.mark();
    final int count = ListParsingUtil.parseCommaDelimitedExpressions(builder, new ParsingMethod() {
      // The flag lives in the anonymous instance made for each call of parse; once "&block" is
      // parsed, every later item returns EMPTY_INPUT without consuming anything.
      private boolean blockArgumentSeen;

      @NotNull
      public IElementType parse(RBuilder builder) {
        if (blockArgumentSeen) {
          return RubyElementTypes.EMPTY_INPUT;
        }
        if (builder.compare(tAMPER)) {
          blockArgumentSeen = true;
          return parseBlockToArg(builder);
        }
        if (builder.compare(tSTAR)) {
          return parseArrayToArguments(builder);
        }
        if (builder.compare(Ruby19TokenTypes.tDOUBLE_STAR)) {
          return parseHashToArguments(builder);
        }
        // yield and super are tried as commands first, so in "return yield x" the x stays yield's
        // argument; if no command forms, the general path below is taken.
        if (builder.compare(kYIELD) || builder.compare(kSUPER)) {
          // return yield x
          final IElementType command = COMMAND.parse(builder);
          if (command != RubyElementTypes.EMPTY_INPUT) {
            return command;
          }
        }
        final RMarker marker = builder.mark();
        final IElementType arg = ASSOC_OR_ARG.parse(builder);
        // An association such as "a => b" is final; any other argument goes to
        // COMMAND_CALL_OR_ARG, which may read it as the method name of a nested command.
        if (arg == RubyElementTypes.ASSOC) {
          marker.drop();
          return arg;
        }
        return COMMAND_CALL_OR_ARG.parseWithLeadARG(builder, marker, arg);
      }
    });
    // With no item at all the list marker is rolled back and EMPTY_INPUT returned, which Break
    // uses to decide that its keyword has no arguments.
    if (count == 0) {
      list.rollbackTo();
      return RubyElementTypes.EMPTY_INPUT;
    }
    return list.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
  }

  /** &block -- a primary, so that a "|" after it closes block parameters */
  @NotNull
  public static IElementType parseBlockToArg(RBuilder builder) {
    final RMarker marker = builder.mark();
    builder.match(tAMPER);
    PRIMARY.parse(builder);
    return marker.done(RubyElementTypes.ARG_TO_BLOCK);
  }

  /** *array */
  @NotNull
  public static IElementType parseArrayToArguments(RBuilder builder) {
    return parsePrefixed(builder, tSTAR, RubyElementTypes.ARRAY_TO_ARGUMENTS);
  }

  /** **hash */
  @NotNull
  public static IElementType parseHashToArguments(RBuilder builder) {
    return parsePrefixed(builder, Ruby19TokenTypes.tDOUBLE_STAR, Ruby19ElementTypes.HASH_TO_ARGS);
  }

  /**
   * Shared by both splats: the prefix is consumed, an arg parsed, and the node closed even when
   * the arg is missing, so the error lies inside the splat node.
   */
  private static IElementType parsePrefixed(RBuilder builder, IElementType prefix, IElementType type) {
    final RMarker marker = builder.mark();
    builder.match(prefix);
    if (ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
    return marker.done(type);
  }
}
