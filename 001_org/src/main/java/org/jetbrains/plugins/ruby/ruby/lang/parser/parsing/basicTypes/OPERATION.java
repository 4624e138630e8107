/*
 * Parses the name of an operation. parse accepts a fid, constant or identifier token as a
 * single-token FID, CONSTANT (stub type) or IDENTIFIER node, and returns EMPTY_INPUT for anything
 * else. parse2 first checks the wider tOPERATION2 set while ignoring line ends. It then tries
 * parse, and if that yields EMPTY_INPUT it falls back to parsing an operator token as an OP node.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

@SuppressWarnings({"HardCodedStringLiteral"})
public class OPERATION implements RubyTokenTypes {

    @NotNull
    public static IElementType parse(RBuilder builder) {
        // This set check comes before the individual token tests, so a token outside tOPERATION
        // returns EMPTY_INPUT at once.
        if (!builder.compare(TokenBNF.tOPERATION)) {
            return RubyElementTypes.EMPTY_INPUT;
        }
        if (builder.compare(tFID)) {
            return builder.parseSingleToken(tFID, RubyElementTypes.FID);
        }
        if (builder.compare(tCONSTANT)) {
            return builder.parseSingleToken(tCONSTANT, RubyStubElementTypes.CONSTANT);
        }
        if (builder.compare(tIDENTIFIER)) {
            return builder.parseSingleToken(tIDENTIFIER, RubyElementTypes.IDENTIFIER);
        }
        return RubyElementTypes.EMPTY_INPUT;
    }

    @NotNull
    public static IElementType parse2(RBuilder builder) {
        if (builder.compareIgnoreEOL(TokenBNF.tOPERATION2)) {
            IElementType type = parse(builder);
            if (type != RubyElementTypes.EMPTY_INPUT) {
                return type;
            }
            // Reached when the token belongs to tOPERATION2 but is not a fid, constant or
            // identifier. The token is then parsed against the tOPS set and becomes an OP node.
            return builder.parseSingleToken(TokenBNF.tOPS, RubyElementTypes.OP);
        }
        return RubyElementTypes.EMPTY_INPUT;
    }
}
