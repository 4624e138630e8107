/*
 * Parses a word list literal by passing the builder to the shared string parsing routine, with
 * tWORDS_END as the end token set and BNF.tWORDS_TOKENS, and returns the element type that routine
 * produces.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.BNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

/**
 * Word list rule
 */
public class Words implements RubyTokenTypes {

    @NotNull
    public static IElementType parse(RBuilder builder) {

        return StringParsingUtil.parse(builder, wordsEndTokens, BNF.tWORDS_TOKENS);
    }

    /**
     * This set holds only tWORDS_END.
     */
    private final static TokenSet wordsEndTokens = TokenSet.create(tWORDS_END);

}
