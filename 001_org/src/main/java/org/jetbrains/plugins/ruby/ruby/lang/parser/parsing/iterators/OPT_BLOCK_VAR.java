/*
 * Parses the optional pipe-delimited parameter list of a Ruby block into a BLOCK_VARIABLES node,
 * then any block-local variables after a semicolon. parse consumes the opening pipe, delegates to
 * parseBlockArgs and then matches the closing pipe. parseBlockArgs hands an anonymous
 * ParsingMethod to ListParsingUtil's comma-delimited loop. That method keeps flags across the
 * elements of one list, which limits ampersand, double-star and star arguments and tracks defaults
 * and named arguments. validateArgument flags names that cannot be formal arguments, except in
 * Ruby 1.8 mode.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.iterators;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments.LHS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments.MLHS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.F_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class OPT_BLOCK_VAR implements RubyTokenTypes {
  // [!] OPT_BLOCK_VAR
  //       tPIPE opt_block_component* BLOCK_VAR tPIPE?
  //    | /* none */
  // [!] opt_block_component
  //       tCOMMA
  //     | arg
  //     | tAMPER block_to_arg
  //     | tSTAR rest_arg
  //     | f_optarg
  // [?] f_optarg
  //        IDENTIFIER
  //     |  IDENTIFIER tASSGN ARG
  public static void parse(final RBuilder builder) {
    // Without an opening pipe nothing is consumed and no BLOCK_VARIABLES node is built.
    if (builder.compareAndEatIgnoreEOL(tPIPE)) {
      // Ok, opening pipe found, let's parse all block arguments
      builder.passEOLs();
      OPT_BLOCK_VAR.parseBlockArgs(builder);
      builder.match(tPIPE);
    }
  }

  @NotNull
  private static IElementType parseBlockArgs(final RBuilder builder) {
    // The marker opens before the loop, so BLOCK_VARIABLES wraps every element, and it is still
    // produced when the list is empty.
    final RMarker blockVariablesMarker = builder.mark();
    //-------------------------------------------------------------------------
    // Parse arguments
    //-------------------------------------------------------------------------
    ListParsingUtil.parseCommaDelimitedExpressions(builder, new ParsingMethod() {
      // These flags live in the anonymous instance created for each parseBlockArgs call, so each
      // block starts with fresh state.
      private boolean hasDefaultValue = false;
      private boolean hasNamedArgument = false;
      private boolean hasBlockArgument = false;
      private boolean hasRestArgument = false;
      private boolean hasKeywordRestArgument = false;

      @NotNull
      @Override
      public IElementType parse(final RBuilder builder) {
        // block_to_arg
        if (hasBlockArgument) {
          return RubyElementTypes.EMPTY_INPUT;
        }
        if (builder.compare(tAMPER)) {
          hasBlockArgument = true;
          return CALL_ARGS.parseBlockToArg(builder);
        }

        // keyword rest argument
        if (hasKeywordRestArgument) {
          // The block check runs first, so an ampersand may still follow a double-star argument.
          // For example, |**o, &b| parses fully, but in |**o, x| the x gets EMPTY_INPUT.
          return RubyElementTypes.EMPTY_INPUT;
        }
        if (builder.compare(Ruby19TokenTypes.tDOUBLE_STAR)) {
          hasKeywordRestArgument = true;
          return F_ARGS.parseRestNamedArg(builder);
        }

        // rest_arg
        if (!hasRestArgument && builder.compare(tSTAR)) {
          hasRestArgument = true;
          return F_ARGS.parseRestArg(builder);
        }

        // Parenthesised destructuring such as |(a, b)| goes to MLHS and gets neither validation
        // nor a default.
        if (builder.compare(tLPAREN)) {
          return MLHS.parse(builder);
        }

        // The two markers start at the same position. The outer one may wrap the name plus its
        // default or value, while the inner one covers only the name for validateArgument.
        RMarker predefinedArgument = builder.mark();
        RMarker argMarker = builder.mark();
        final IElementType result = LHS.parse(builder);

        //-------------------------------------------------------------------------
        // Var1 [= Value]  OR  Var2: Value
        // Value := <any ARG>
        //-------------------------------------------------------------------------
        if (result == RubyElementTypes.EMPTY_INPUT) {
          // Parsing failure
          argMarker.drop();
          // Both markers are dropped so that no empty node is left behind.
          predefinedArgument.drop();
        } else {
          validateArgument(builder, argMarker, result);

          // After a named argument the '=' is not eaten. For example, in |x: 1, y = 2| the y
          // misses the colon test and the error below reports that a colon was expected.
          if (!hasNamedArgument && builder.compareAndEat(tASSGN)) {
            if (ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
              // ARG is expected
              builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
            }
            // The PREDEFINED_ARGUMENT node is completed even when the value is missing, after the
            // error has been reported.
            predefinedArgument.done(RubyElementTypes.PREDEFINED_ARGUMENT);
            hasDefaultValue = true;
          } else if (builder.compareAndEat(tCOLON)) {
            ARG.parse(builder);
            hasNamedArgument = true;
            // Unlike a default value, an empty value after the colon is not reported here.
            return predefinedArgument.done(RubyElementTypes.NAMED_ARGUMENT);
          } else {
            // There is no '=' or ':'
            if (hasNamedArgument) {
              builder.error(ErrorMsg.expected(tCOLON));
            } else if (hasDefaultValue && builder.isRuby18enabled()) {
              // In ruby18 arguments after one with a default value need a default value too
              builder.error(ErrorMsg.expected(tASSGN));
            }
            predefinedArgument.drop();
          }
        }
        // For a default argument the LHS type is returned, not PREDEFINED_ARGUMENT.
        return result;
      }
    }, true);

    // Done arguments
    blockVariablesMarker.done(RubyElementTypes.BLOCK_VARIABLES);

    //-------------------------------------------------------------------------
    // Parse optional block local variables ;a
    //-------------------------------------------------------------------------
    if (builder.compareAndEat(tSEMICOLON)) {
      // Block local variables
      final RMarker blockLocalVariables = builder.mark();
      final int count = ListParsingUtil.parseCommaDelimitedExpressions(builder, BLOCK_VAR.LOCALS_PARSING_METHOD, true);
      // A semicolon followed by no local names, as in |a; |, reports a missing local-variable
      // list.
      if (count == 0) {
        // Error
        builder.error(ErrorMsg.expected(RBundle.message("parsing.local.variables")));
      }

      blockLocalVariables.done(Ruby19ElementTypes.BLOCK_LOCAL_VARIABLES);
    }

    // The result is always BLOCK_VARIABLES, even when block-local variables were also parsed.
    return RubyElementTypes.BLOCK_VARIABLES;
  }

  /**
   * Validates argument to be not a constant, instance variable, global variable or class variable.
   * If ruby18 parser enabled it simply drops the argMarker.
   */
  static void validateArgument(@NotNull final RBuilder builder, @NotNull final RMarker argMarker, @NotNull final IElementType result) {
    //-------------------------------------------------------------------------
    // Ruby18 support - do nothing
    //-------------------------------------------------------------------------
    if (builder.isRuby18enabled()) {
      argMarker.drop();
      return;
    }

    // Each check turns the inner marker into an error covering only the name, and the first match
    // returns.
    if (result == RubyStubElementTypes.CONSTANT) {
      argMarker.error(RBundle.message("annotation.error.formal.arg.cannot.be.constant"));
      return;
    }

    if (result == RubyStubElementTypes.INSTANCE_VARIABLE) {
      argMarker.error(RBundle.message("annotation.error.formal.arg.cannot.be.inst.var"));
      return;
    }

    if (result == RubyElementTypes.GLOBAL_VARIABLE) {
      argMarker.error(RBundle.message("annotation.error.formal.arg.cannot.be.global.var"));
      return;
    }

    if (result == RubyStubElementTypes.CLASS_VARIABLE) {
      argMarker.error(RBundle.message("annotation.error.formal.arg.cannot.be.class.var"));
      return;
    }

    // Any other LHS type, such as a plain identifier, passes without an error node.
    argMarker.drop();
  }
}
