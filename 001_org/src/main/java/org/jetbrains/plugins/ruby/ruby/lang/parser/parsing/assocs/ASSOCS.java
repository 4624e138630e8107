/*
 * Parses a braced hash literal (the opening token, the pairs via ASSOC_LIST, then a closing '}')
 * and wraps it all in one ASSOC_LIST node.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assocs;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class ASSOCS implements RubyTokenTypes {
    @NotNull
    public static IElementType parse(RBuilder builder) {
        return parse(builder, tLBRACE);
    }

    @NotNull
    public static IElementType parse(RBuilder builder, IElementType open) {
        final RMarker mark = builder.mark();
        builder.match(open);
        // The caller's do-block flag is saved so that values inside the braces may be do-block
        // calls, and it is restored in finally even if the list parse throws.
        final boolean acceptDoCall = builder.acceptDoBlockCall();
        try {
            builder.setAcceptDoBlockCall(true);
            ASSOC_LIST.parse(builder);
        } finally {
            builder.setAcceptDoBlockCall(acceptDoCall);
        }
        builder.matchIgnoreEOL(tRBRACE);
        mark.done(RubyElementTypes.ASSOC_LIST);

        return RubyElementTypes.ASSOC_LIST;
    }
}
