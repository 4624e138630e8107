/*
 * Decides whether an argument that was just parsed begins a hash pair and, if so, wraps it in an
 * ASSOC node. parseWithLeadArg first uses isPossibleHashKey to check for the 'key: value' form,
 * then looks for '=>'. In both forms the value is parsed as COMMAND_CALL_OR_ARG when the builder
 * accepts do-block calls, and as ARG otherwise. If neither form matches, the lead arg's own result
 * is returned unchanged.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assocs;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.COMMAND_CALL_OR_ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class ASSOC_OR_ARG implements RubyTokenTypes {
    /**
     * Result types of a lead arg that count as a bare name key, such as the 'foo' in 'foo: 1'.
     */
    private static final TokenSet nameTokens = TokenSet.create(
            RubyElementTypes.IDENTIFIER,
            RubyStubElementTypes.CONSTANT,
            RubyElementTypes.FID,
            RubyElementTypes.PSEUDO_CONSTANT,
            RubyElementTypes.SUPER
    );

    private static final TokenSet symbolStartTokens = TokenSet.create(
            tCOLON, tSYMBEG
    );

    private static final TokenSet stringTokens = TokenSet.create(RubyElementTypes.STRING, RubyElementTypes.NI_STRING);

    /**
     * Tokens that may be parsed as a hash key
     */
    private static final TokenSet hashKeyStartTokens = TokenSet.orSet(
            TokenSet.create(tIDENTIFIER, tCONSTANT, tFID),
            TokenBNF.kPSEUDO_CONSTANTS
    );

    //  arg tASSOC arg
    //  | key ':' arg
    // Result:
    //  * EMPTY_INPUT if there is no lead arg
    //  * ASSOC if a hash pair was parsed
    //  * otherwise the result of the lead arg
    @NotNull
    public static IElementType parseWithLeadArg(RBuilder builder, RMarker leaveArgsMark, IElementType leaveArgsRes) {
        if (leaveArgsRes == RubyElementTypes.EMPTY_INPUT) {
            leaveArgsMark.rollbackTo();
            return RubyElementTypes.EMPTY_INPUT;
        }

        if (isPossibleHashKey(builder, leaveArgsRes)) {
            if (stringTokens.contains(leaveArgsRes)) {
                // A string key keeps its parsed node. The lead marker closes as ASSOC_KEY, a new
                // marker placed before it spans the whole pair, and advanceLexer consumes the ':'.
                final RMarker mark = leaveArgsMark.precede();
                leaveArgsMark.done(Ruby19ElementTypes.ASSOC_KEY);
                builder.advanceLexer();

                final IElementType arg = (builder.acceptDoBlockCall() ? COMMAND_CALL_OR_ARG.parse(builder) : ARG.parse(builder));

                // A missing value is reported, but the ASSOC is still completed so the marker is
                // not left open.
                if (arg == RubyElementTypes.EMPTY_INPUT) {
                    builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
                }

                return mark.done(RubyElementTypes.ASSOC);
            } else {
                // For name keys the parsed lead arg is discarded, and the current token alone is
                // parsed again as ASSOC_KEY, so the key is a single token.
                leaveArgsMark.rollbackTo();
                leaveArgsMark = builder.mark();

                //name ':' (args | cmd_with_do_block)
                IElementType key = builder.parseSingleToken(hashKeyStartTokens, Ruby19ElementTypes.ASSOC_KEY);

                // When no key is produced, control falls through to the '=>' check using the new
                // marker.
                if (key != null) {
                    builder.advanceLexer();

                    final IElementType arg = (builder.acceptDoBlockCall() ? COMMAND_CALL_OR_ARG.parse(builder) : ARG.parse(builder));

                    if (arg == RubyElementTypes.EMPTY_INPUT) {
                        builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
                    }

                    return leaveArgsMark.done(RubyElementTypes.ASSOC);
                }
            }
        }
        if (builder.compareAndEat(tASSOC)) {
            // Line breaks after '=>' are skipped, so the value may sit on the next line.
            builder.passEOLs();

            final IElementType arg = (builder.acceptDoBlockCall() ? COMMAND_CALL_OR_ARG.parse(builder) : ARG.parse(builder));

            if (arg == RubyElementTypes.EMPTY_INPUT) {
                builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
            }

            return leaveArgsMark.done(RubyElementTypes.ASSOC);
        }
        // Not a pair: the marker is dropped without creating a node, which leaves the lead arg as
        // it was parsed.
        leaveArgsMark.drop();
        return leaveArgsRes;
    }

    public static boolean isPossibleHashKey(@NotNull RBuilder builder, @NotNull IElementType result) {
        // token is symbol start in case of hash key like
        // '{ foo: bar, bar: baz }'
        if (builder.compare(symbolStartTokens)) {
            if (spaceBeforeCurrentToken(builder)) {
                // a ':' after whitespace, as in 'foo(bar) ? bar : baz', is not a hash key
                return false;
            }

            final LanguageLevel currentLanguageLevel = builder.getCurrentLanguageLevel();

            if (currentLanguageLevel.isLessThan(LanguageLevel.RUBY19)) {
                return false;
            }

            // '{ foo: bar }' etc.
            if (nameTokens.contains(result)) {
                return true;
            }

            // Reached only for non-name results at 1.9 or later. Quoted keys such as '"foo": 1'
            // need 2.2 or later, so levels from 1.9 to 2.1 stop here.
            if (LanguageLevel.RUBY22.isGreaterThan(currentLanguageLevel)) {
                return false;
            }

            // just a '{ "foo": bar }'
            if (stringTokens.contains(result)) {
                return true;
            }
        }
        return false;
    }

    private static boolean spaceBeforeCurrentToken(@NotNull RBuilder builder) {
        // True when the last whitespace ends exactly where the current token starts, that is, when
        // whitespace comes right before the token.
        return builder.getLastWhitespaceEnd() == builder.getTokenStart();
    }

    public static IElementType parse(RBuilder builder) {
        // The marker is created before ARG.parse so that parseWithLeadArg can roll back or wrap
        // the lead arg.
        return parseWithLeadArg(builder, builder.mark(), ARG.parse(builder));
    }

}
