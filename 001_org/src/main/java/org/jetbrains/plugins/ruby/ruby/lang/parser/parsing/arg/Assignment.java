/*
 * Parses plain and operator assignments and falls back to ternary parsing. A marker opened before
 * the left side is closed as ASSIGNMENT_EXPRESSION or SELF_ASSIGNMENT_EXPRESSION when '=' or an
 * operator-assignment token follows an assignable left side. Otherwise the marker and the
 * left-side type go on to the ternary parser. Every path drops, closes or hands off the marker.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.COMMAND_CALL_OR_ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

class Assignment implements RubyTokenTypes {
    public static @NotNull
    IElementType parse(RBuilder builder) {
        // The marker starts before the left side so that a finished assignment node covers it.
        RMarker lhsStartMarker = builder.mark();
        // left-hand side
        IElementType lhs = RangeExpression.parse(builder);
        return parseWithLeadRANGE(builder, lhsStartMarker, lhs);
    }

    /**
     * The caller must have opened lhsStartMarker before parsing lhs, and this method takes
     * ownership of it.
     */
    public static IElementType parseWithLeadRANGE(RBuilder builder, RMarker lhsStartMarker, IElementType lhs) {
        if (lhs == RubyElementTypes.EMPTY_INPUT) {
            // Nothing was parsed, so there is no node to build.
            lhsStartMarker.drop();
            return RubyElementTypes.EMPTY_INPUT;
        }

        // Only types in the LHS set can be assigned to. Any other type skips both branches.
        if (LexicalBNF.LHS.contains(lhs)) {

            if (builder.compareAndEat(tASSGN)) {
                // Line breaks after '=' are skipped, so the value may start on the next line.
                builder.passEOLs();

                // If the value is missing, the error is recorded but the marker is still closed,
                // which keeps the tree balanced.
                if (builder.acceptDoBlockCall() ? COMMAND_CALL_OR_ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT : ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
                    // error
                    builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
                }

                lhsStartMarker.done(RubyElementTypes.ASSIGNMENT_EXPRESSION);
                return RubyElementTypes.ASSIGNMENT_EXPRESSION;
            } else if (builder.compareAndEat(TokenBNF.tOP_ASGNS)) {
                builder.passEOLs();

                // Unlike plain '=', this always allows a command call, whatever acceptDoBlockCall
                // says.
                if (COMMAND_CALL_OR_ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
                    // error
                    builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
                }

                return lhsStartMarker.done(RubyElementTypes.SELF_ASSIGNMENT_EXPRESSION);
            }

        }

        // Fall through to the ternary expression
        return TernaryExpression.parseWithLeadPRIMARY(builder, lhsStartMarker, lhs);
    }
}
