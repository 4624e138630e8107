/*
 * Parses numeric and symbol literals. parse checks the literal first-token set and then dispatches
 * on the current token. Integers and floats each get their own node, which may also take in a
 * short suffix identifier that follows the number. Symbols are handed to SYMBOL.parse. Any other
 * token yields EMPTY_INPUT without opening a marker.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

@SuppressWarnings({"HardCodedStringLiteral"})
public class LITERAL implements RubyTokenTypes {

    @NotNull
    public static IElementType parse(RBuilder builder) {
        // Both fall-through paths return EMPTY_INPUT without marking or matching anything, so a
        // token from the first set that is not an integer, float or symbol start is left in place
        // for the caller.
        if (builder.compare(FirstLastTokensBNF.tLITERAL_FIRST_TOKEN)) {
            if (builder.compare(tINTEGER)) {
                //May be Ruby integer or I_INTEGER or R_INTEGER in Ruby 1.9
                return parseIntegerLiteral(builder);
            } else if (builder.compare(tFLOAT)) {
                //May be Ruby float or Imaginary float literal in Ruby 1.9: c 1.9: 2.4i, 3E5i
                return parseFloatLiteral(builder);
            } else if (builder.compare(tSYMBEG)) {
                //Symbol
                return SYMBOL.parse(builder);
            }
            return RubyElementTypes.EMPTY_INPUT;
        }
        return RubyElementTypes.EMPTY_INPUT;
    }

    @NotNull
    private static IElementType parseIntegerLiteral(@NotNull final RBuilder builder) {
        // The marker opens before the integer, so an absorbed suffix ends up inside the same
        // INTEGER node as the number.
        final RMarker rm = builder.mark();
        //Eat integer
        builder.match(tINTEGER);
        // Only the identifiers "i", "r" and "ri" are absorbed. For example, tINTEGER 3 followed by
        // identifier r yields one INTEGER node covering both tokens; any other identifier is left
        // unconsumed.
        if (builder.compare(tIDENTIFIER)) {
            final String tokenText = builder.getTokenText();
            if (tokenText != null && builder.getTokenLength() <= 2) {
                if ("i".equals(tokenText) ||                                           /* Imaginary */
                    "r".equals(tokenText) || "ri".equals(tokenText)) {                 /* Rational and imaginary rational */
                    //Eat identifier
                    builder.match(tIDENTIFIER);
                }
            }
        }
        return rm.done(RubyElementTypes.INTEGER);
    }

    @NotNull
    private static IElementType parseFloatLiteral(@NotNull final RBuilder builder) {
        final RMarker rm = builder.mark();
        // The float's own text must be read before match advances past it, because hasExponent
        // needs it later to decide whether a rational suffix is allowed.
        final String tokenText = builder.getTokenText();
        //Eat float
        builder.match(tFLOAT);
        if (builder.compare(tIDENTIFIER)) {
            final String tokenText2 = builder.getTokenText();
            if (tokenText2 != null && builder.getTokenLength() <= 2) {
                // "i" is accepted after any float. "r" and "ri" are accepted only when the float
                // text has no exponent. For example, 1.5 followed by r takes in the r, while 3E5
                // followed by r leaves it unconsumed.
                if ("i".equals(tokenText2)) {                                           /* Imaginary */
                    //Eat identifier
                    builder.match(tIDENTIFIER);
                } else if (!hasExponent(tokenText)) {
                    if ("r".equals(tokenText2) || "ri".equals(tokenText2)) {
                        //Eat identifier
                        builder.match(tIDENTIFIER);
                    }
                }
            }
        }
        return rm.done(RubyElementTypes.FLOAT);
    }

    // A null text counts as having an exponent, so the rational suffixes are refused when the
    // float text could not be read.
    private static boolean hasExponent(final @Nullable String tokenText) {
        return tokenText == null || tokenText.contains("e") || tokenText.contains("E");
    }
}
