/*
 * Parses one Ruby argument expression. It returns EMPTY_INPUT without consuming anything when the
 * current token cannot start an argument, sends a leading double star to the hash-argument parser,
 * and otherwise hands off to the defined-expression level. parseWithLeadPRIMARY resumes the same
 * chain from a primary that a caller has already parsed.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class ARG {
    @NotNull
    public static IElementType parse(RBuilder builder) {
        if (builder.isDEBUG()) {
            builder.ARG();
        }

        // The check comes first, so callers can probe for an optional argument and still find the
        // builder unmoved.
        if (!builder.compare(FirstLastTokensBNF.tARG_FIRST_TOKEN)) return RubyElementTypes.EMPTY_INPUT;
        // "**" starts a double-splat hash argument
        if (builder.compare(Ruby19TokenTypes.tDOUBLE_STAR)) {
            return CALL_ARGS.parseHashToArguments(builder);
        }

        IElementType lhs = DefinedExpression.parse(builder);
        return lhs;
    }

    /**
     * The caller's marker and primary type pass through unchanged.
     */
    public static IElementType parseWithLeadPRIMARY(RBuilder builder, RMarker primaryStartMarker, IElementType primary) {
        return DefinedExpression.parseWithLeadPRIMARY(builder, primaryStartMarker, primary);
    }
}
