// Stand-in of the host platform: parses a regular expression into branches, closures, characters,
// classes and groups.
package org.intellij.lang.regexp;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import java.util.EnumSet;

/**
 * Parses by recursive descent: parse wraps the whole pattern, parsePattern splits on '|' into
 * branches, and parseBranch reads atoms, wrapping an atom that is followed by a quantifier in a
 * closure. Groups recurse back into parsePattern, and nested classes recurse into parseClass. A
 * token that fits nowhere is consumed under an error mark, so the loop moves on.
 */
public class RegExpParser implements PsiParser, RegExpTT {
    /**
     * Kept but never read in this stub, so every dialect is parsed alike. For instance, "{,3}"
     * becomes a quantifier with or without OMIT_NUMBERS_IN_QUANTIFIERS, whereas the platform's
     * parser consults its capabilities for such cases.
     */
    private final EnumSet<RegExpCapability> myCapabilities;

    public RegExpParser(EnumSet<RegExpCapability> capabilities) {
        myCapabilities = capabilities;
    }

    @Override
    public ASTNode parse(IElementType root, PsiBuilder builder) {
        final PsiBuilder.Marker rootMarker = builder.mark();
        parsePattern(builder);
        while (!builder.eof()) {
            // a ")" that closes no group
            final PsiBuilder.Marker error = builder.mark();
            builder.advanceLexer();
            error.error("Unmatched closing ')'");
            parsePattern(builder);
        }
        rootMarker.done(root);
        return builder.getTreeBuilt();
    }

    /** pattern : branch ('|' branch)* */
    private void parsePattern(PsiBuilder builder) {
        final PsiBuilder.Marker pattern = builder.mark();
        parseBranch(builder);
        while (builder.getTokenType() == UNION) {
            builder.advanceLexer();
            parseBranch(builder);
        }
        pattern.done(RegExpElementTypes.PATTERN);
    }

    /** branch : (atom quantifier?)* */
    private void parseBranch(PsiBuilder builder) {
        final PsiBuilder.Marker branch = builder.mark();
        while (!builder.eof() && builder.getTokenType() != UNION && builder.getTokenType() != GROUP_END) {
            final PsiBuilder.Marker atom = builder.mark();
            if (!parseAtom(builder)) {
                atom.drop();
                final PsiBuilder.Marker error = builder.mark();
                builder.advanceLexer();
                error.error("Unexpected " + builder.getTokenText());
                continue;
            }
            if (QUANTIFIERS.contains(builder.getTokenType())) {
                final PsiBuilder.Marker closure = atom.precede();
                atom.drop();
                parseQuantifier(builder);
                closure.done(RegExpElementTypes.CLOSURE);
            }
            else {
                atom.drop();
            }
        }
        branch.done(RegExpElementTypes.BRANCH);
    }

    private boolean parseAtom(PsiBuilder builder) {
        final IElementType type = builder.getTokenType();
        if (CHARACTERS.contains(type)) {
            single(builder, RegExpElementTypes.CHAR);
        }
        else if (SIMPLE_CLASSES.contains(type)) {
            single(builder, RegExpElementTypes.SIMPLE_CLASS);
        }
        else if (BOUNDARIES.contains(type)) {
            single(builder, RegExpElementTypes.BOUNDARY);
        }
        else if (type == BACKREF) {
            single(builder, RegExpElementTypes.BACKREF);
        }
        else if (type == NAMED_GROUP_REF) {
            single(builder, RegExpElementTypes.NAMED_GROUP_REF);
        }
        else if (type == SET_OPTIONS) {
            single(builder, RegExpElementTypes.OPTIONS);
        }
        else if (type == COMMENT) {
            builder.advanceLexer();
        }
        else if (GROUP_BEGINS.contains(type)) {
            final PsiBuilder.Marker group = builder.mark();
            builder.advanceLexer();
            parsePattern(builder);
            expect(builder, GROUP_END, "')' expected");
            group.done(RegExpElementTypes.GROUP);
        }
        else if (type == CLASS_BEGIN) {
            parseClass(builder);
        }
        else {
            return false;
        }
        return true;
    }

    /** ('*' | '+' | '?' | '{' n [',' [m]] '}') ['?' | '+'] */
    private void parseQuantifier(PsiBuilder builder) {
        final PsiBuilder.Marker quantifier = builder.mark();
        if (builder.getTokenType() == LBRACE) {
            builder.advanceLexer();
            if (builder.getTokenType() == NUMBER) builder.advanceLexer();
            if (builder.getTokenType() == COMMA) {
                builder.advanceLexer();
                if (builder.getTokenType() == NUMBER) builder.advanceLexer();
            }
            expect(builder, RBRACE, "'}' expected");
        }
        else {
            builder.advanceLexer();
        }
        if (builder.getTokenType() == QUEST || builder.getTokenType() == PLUS) {
            // lazy or possessive
            builder.advanceLexer();
        }
        quantifier.done(RegExpElementTypes.QUANTIFIER);
    }

    /** '[' ['^'] (char ['-' char] | class | posix | '&&')* ']' */
    private void parseClass(PsiBuilder builder) {
        final PsiBuilder.Marker clazz = builder.mark();
        builder.advanceLexer();
        if (builder.getTokenType() == CARET) builder.advanceLexer();
        while (!builder.eof() && builder.getTokenType() != CLASS_END) {
            final IElementType type = builder.getTokenType();
            if (type == CLASS_BEGIN) {
                parseClass(builder);
            }
            else if (type == BRACKET_EXPRESSION_BEGIN) {
                final PsiBuilder.Marker posix = builder.mark();
                builder.advanceLexer();
                expect(builder, NAME, "POSIX class name expected");
                expect(builder, BRACKET_EXPRESSION_END, "':]' expected");
                posix.done(RegExpElementTypes.POSIX_BRACKET_EXPRESSION);
            }
            else if (CHARACTERS.contains(type) || type == MINUS) {
                final PsiBuilder.Marker range = builder.mark();
                final PsiBuilder.Marker first = builder.mark();
                builder.advanceLexer();
                first.done(RegExpElementTypes.CHAR);
                if (builder.getTokenType() == MINUS && CHARACTERS.contains(builder.lookAhead(1))) {
                    builder.advanceLexer();
                    single(builder, RegExpElementTypes.CHAR);
                    range.done(RegExpElementTypes.CHAR_RANGE);
                }
                else {
                    range.drop();
                }
            }
            else if (SIMPLE_CLASSES.contains(type)) {
                single(builder, RegExpElementTypes.SIMPLE_CLASS);
            }
            else {
                builder.advanceLexer();
            }
        }
        expect(builder, CLASS_END, "']' expected");
        clazz.done(RegExpElementTypes.CLASS);
    }

    private static void single(PsiBuilder builder, IElementType type) {
        final PsiBuilder.Marker marker = builder.mark();
        builder.advanceLexer();
        marker.done(type);
    }

    private static void expect(PsiBuilder builder, IElementType type, String message) {
        if (builder.getTokenType() == type) {
            builder.advanceLexer();
        }
        else {
            builder.error(message);
        }
    }
}
