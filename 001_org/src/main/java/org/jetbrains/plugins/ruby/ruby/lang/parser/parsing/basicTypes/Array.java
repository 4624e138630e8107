/*
 * Parses a bracketed array literal: it opens a marker, consumes the opening bracket, lets
 * AREF_ARGS parse the elements, consumes the closing bracket, then closes the marker as an ARRAY
 * node.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary.AREF_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

@SuppressWarnings({"HardCodedStringLiteral"})
public class Array implements RubyTokenTypes {

    @NotNull
    public static IElementType parse(RBuilder builder) {
        final RMarker rm = builder.mark();
        builder.match(tLBRACK); //open args
        AREF_ARGS.parse(builder);
        builder.matchIgnoreEOL(tRBRACK);  //close args
        // The marker was opened before the opening bracket, so the ARRAY node spans the whole
        // literal including both brackets.
        rm.done(RubyElementTypes.ARRAY);
        return RubyElementTypes.ARRAY;
    }
}
