package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments.MLHS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.VARIABLE;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

// f_args			: f_normarg
//			| f_normarg ',' f_optarg
//			| f_normarg ',' f_rest_arg opt_f_block_arg
//			| f_normarg ',' f_optarg ',' f_rest_arg opt_f_block_arg
//			| f_normarg ',' f_optarg ',' rest_arg ',' f_normarg opt_f_block_arg
//			| f_optarg ',' f_rest_arg opt_f_block_arg
//			| f_optarg ',' f_rest_arg ',' f_normarg opt_f_block_arg
//			| f_optarg opt_f_block_arg
//			| f_rest_arg opt_f_block_arg
//			| f_block_arg
//			|
// f_block_arg		: tAMPER f_normarg
//			| tAMPER
// opt_f_block_arg	: ',' f_block_arg
//			|
public class F_ARGS implements RubyTokenTypes {
  public static @NotNull IElementType parse(RBuilder builder) {

    final int count = ListParsingUtil.parseCommaDelimitedExpressions(builder, new ParsingMethod() {
      private boolean hasPredefinedArgument = false;
      private boolean hasBlockArgument = false;
      private boolean hasRestArgument = false;
      private boolean hasRestNamedArgument = false;

      @Override
      public @NotNull IElementType parse(RBuilder builder) {

        // Block argument
        if (hasBlockArgument) return RubyElementTypes.EMPTY_INPUT;

        // A block argument must come last: once one is parsed, the check above ends the list on
        // the next item.
        if (builder.compare(tAMPER)) {
          hasBlockArgument = true;
          return parseBlockArgument(builder);
        }

        // **name argument
        if (hasRestNamedArgument) return RubyElementTypes.EMPTY_INPUT;

        // After **name only a block argument may follow.
        if (builder.compare(Ruby19TokenTypes.tDOUBLE_STAR)) {
          hasRestNamedArgument = true;
          return parseRestNamedArg(builder);
        }

        //simple array argument
        if (!hasRestArgument && builder.compare(tSTAR)) {
          // Only the first *rest is handled here; a second '*' is not parsed by this branch.
          hasRestArgument = true;
          return parseRestArg(builder);
        }

        // Parse nested destructing or predefined argument
        if (!hasBlockArgument && builder.compare(tLPAREN)) {
/*
        Argument Destructing
         */
          RMarker mark = builder.mark();
          builder.match(tLPAREN);
          // If the parentheses hold no MLHS, the marker is dropped and parsing falls through to
          // the predefined-argument branch.
          if (RubyElementTypes.MLHS == MLHS.parse(builder)) {
            builder.matchIgnoreEOL(tRPAREN);
            return mark.done(RubyElementTypes.ARGUMENT_DESTRUCTING);
          }
          mark.drop();
        }

/*
        PredefinedArgument
         */
        if (builder.compare(TokenBNF.tF_NORMARGS) && !hasBlockArgument) {
          // Ruby 1.8 allows no plain or predefined argument after *rest, so returning EMPTY_INPUT
          // ends the list there.
          if (builder.isRuby18enabled() && hasRestArgument) return RubyElementTypes.EMPTY_INPUT;

          RMarker argumentMarker = builder.mark();
          if (builder.compare(TokenBNF.tF_NORMARGS)) {
            VARIABLE.parse(builder);
            // A name followed by ':' becomes a NAMED_ARGUMENT whose value is parsed by ARG.
            if (builder.compareAndEat(tCOLON)) {
              ARG.parse(builder);
              return argumentMarker.done(RubyElementTypes.NAMED_ARGUMENT);
            }
          }

          // Without '=' this is a plain ARGUMENT. In Ruby 1.8 a plain argument after a predefined
          // one reports that '=' is expected, but the node is still built.
          if (!builder.compareAndEat(tASSGN)) {
            if (builder.isRuby18enabled()) {
/*
          At this place in grammar (after opt_block_param) there should be predefined argument. Valid forms:
          a = 1
          a, b ?
          *a
          *a, &block
          &block
          a = 1, b = 2, *c
          a = 1, *c
          a, *c, &d
          a, b, *c, d -- wrong

          Invalid forms:
          a, *b, c
          *a, &b, c -- wrong
          a, b, *c, &d, e -- wrong
          Invalid forms also ()?
          */
              if (hasPredefinedArgument) {
                builder.error(ErrorMsg.expected(tASSGN));
              }
            }
            return argumentMarker.done(RubyElementTypes.ARGUMENT);
          } else {
            // The '=' is already consumed, so a missing default value reports an error and still
            // yields PREDEFINED_ARGUMENT.
            if (ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
              builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
            }
          }
          // Only arguments with defaults set this flag, so plain arguments before them never
          // trigger the Ruby 1.8 error.
          hasPredefinedArgument = true;
          return argumentMarker.done(RubyElementTypes.PREDEFINED_ARGUMENT);
        } else {
          // Any other token ends the argument list.
          return RubyElementTypes.EMPTY_INPUT;
        }
      }
    });
    // EMPTY_INPUT when no argument was parsed at all.
    return count > 0 ? RubyElementTypes.LIST_OF_EXPRESSIONS : RubyElementTypes.EMPTY_INPUT;
  }

  /**
   * Parsed element is BLOCK ARGUMENT
   *
   * @param builder
   * @return RubyElementType.BLOCK_ARGUMENT
   */
  private static IElementType parseBlockArgument(RBuilder builder) {
    final RMarker mark = builder.mark();
    builder.match(tAMPER);
    // The name is optional, so a bare '&' is accepted.
    if (builder.compare(TokenBNF.tF_NORMARGS)) {
      VARIABLE.parse(builder);
    }
    mark.done(RubyElementTypes.BLOCK_ARGUMENT);
    return RubyElementTypes.BLOCK_ARGUMENT;
  }

  /**
   * Parsed element is REST ARGUMENT
   *
   * @param builder
   * @return RubyElementType.ARRAY_ARGUMENT
   */
  public static IElementType parseRestArg(RBuilder builder) {
    final RMarker mark = builder.mark();
    builder.match(tSTAR);
    if (builder.compare(TokenBNF.tF_NORMARGS)) {
      VARIABLE.parse(builder);
    }
    mark.done(RubyElementTypes.ARRAY_ARGUMENT);
    return RubyElementTypes.ARRAY_ARGUMENT;
  }

  public static IElementType parseRestNamedArg(@NotNull RBuilder builder) {
    final RMarker mark = builder.mark();
    builder.match(Ruby19TokenTypes.tDOUBLE_STAR);
    if (builder.compare(TokenBNF.tF_NORMARGS)) {
      VARIABLE.parse(builder);
    }
    mark.done(RubyElementTypes.HASH_ARGUMENT);
    return RubyElementTypes.HASH_ARGUMENT;
  }
}
