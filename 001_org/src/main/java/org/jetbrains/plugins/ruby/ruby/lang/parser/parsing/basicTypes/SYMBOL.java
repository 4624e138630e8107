/*
 * Parses a symbol literal that starts with a tSYMBEG token. After the start token is consumed, the
 * body is tried in order as a string, then as a variable, then as a method name via FNAME. The
 * first alternative that applies is wrapped together with the start token in a SYMBOL node. If
 * none applies, an "expected symbol content" error is recorded, but the SYMBOL node is still
 * closed. As a result, callers get SYMBOL whenever tSYMBEG was present and EMPTY_INPUT only when
 * it was not.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike.Strings;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.FNAME;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

@SuppressWarnings({"HardCodedStringLiteral"})
public class SYMBOL implements RubyTokenTypes {

    @NotNull
    public static IElementType parse(RBuilder builder) {
        if (builder.compare(tSYMBEG)) {
            final RMarker rm = builder.mark();
            builder.match(tSYMBEG);
            if (builder.compare(TokenBNF.tSTRINGS_BEGINNINGS)) {
                Strings.parse(builder);
                rm.done(RubyElementTypes.SYMBOL);
                return RubyElementTypes.SYMBOL;
            } else if (builder.compare(TokenBNF.tVARS)) {
                VARIABLE.parse(builder);
                rm.done(RubyElementTypes.SYMBOL);
                return RubyElementTypes.SYMBOL;
            } else if (FNAME.parse(builder) != RubyElementTypes.EMPTY_INPUT) {
                rm.done(RubyElementTypes.SYMBOL);
                return RubyElementTypes.SYMBOL;
            }
            // The marker is still closed after the error, so the already consumed start token
            // stays inside a SYMBOL node instead of being left outside any node.
            builder.error(ErrorMsg.expected(RBundle.message("parsing.symbol.content")));
            rm.done(RubyElementTypes.SYMBOL);
            return RubyElementTypes.SYMBOL;
        }
        return RubyElementTypes.EMPTY_INPUT;
    }
}
