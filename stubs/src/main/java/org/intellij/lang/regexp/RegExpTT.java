// Stand-in of the host platform: the tokens of regular expressions.
package org.intellij.lang.regexp;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface RegExpTT {
    IElementType CHARACTER = new IElementType("CHARACTER", RegExpLanguage.INSTANCE);
    IElementType ESC_CHARACTER = new IElementType("ESC_CHARACTER", RegExpLanguage.INSTANCE);
    IElementType ESC_CTRL_CHARACTER = new IElementType("ESC_CTRL_CHARACTER", RegExpLanguage.INSTANCE);
    IElementType OCT_CHAR = new IElementType("OCT_CHAR", RegExpLanguage.INSTANCE);
    IElementType HEX_CHAR = new IElementType("HEX_CHAR", RegExpLanguage.INSTANCE);
    IElementType UNICODE_CHAR = new IElementType("UNICODE_CHAR", RegExpLanguage.INSTANCE);
    IElementType PROPERTY = new IElementType("PROPERTY", RegExpLanguage.INSTANCE);
    IElementType CHAR_CLASS = new IElementType("CHAR_CLASS", RegExpLanguage.INSTANCE);
    IElementType DOT = new IElementType("DOT", RegExpLanguage.INSTANCE);
    IElementType CARET = new IElementType("CARET", RegExpLanguage.INSTANCE);
    IElementType DOLLAR = new IElementType("DOLLAR", RegExpLanguage.INSTANCE);
    IElementType BOUNDARY = new IElementType("BOUNDARY", RegExpLanguage.INSTANCE);
    IElementType UNION = new IElementType("UNION", RegExpLanguage.INSTANCE);
    IElementType GROUP_BEGIN = new IElementType("GROUP_BEGIN", RegExpLanguage.INSTANCE);
    IElementType NON_CAPT_GROUP = new IElementType("NON_CAPT_GROUP", RegExpLanguage.INSTANCE);
    IElementType POS_LOOKAHEAD = new IElementType("POS_LOOKAHEAD", RegExpLanguage.INSTANCE);
    IElementType NEG_LOOKAHEAD = new IElementType("NEG_LOOKAHEAD", RegExpLanguage.INSTANCE);
    IElementType POS_LOOKBEHIND = new IElementType("POS_LOOKBEHIND", RegExpLanguage.INSTANCE);
    IElementType NEG_LOOKBEHIND = new IElementType("NEG_LOOKBEHIND", RegExpLanguage.INSTANCE);
    /**
     * Both "(?<name>" and "(?'name'" lex to this one token in this stub, whereas the host has a
     * separate token for each named-group syntax.
     */
    IElementType NAMED_GROUP = new IElementType("NAMED_GROUP", RegExpLanguage.INSTANCE);
    IElementType SET_OPTIONS = new IElementType("SET_OPTIONS", RegExpLanguage.INSTANCE);
    IElementType GROUP_END = new IElementType("GROUP_END", RegExpLanguage.INSTANCE);
    IElementType CLASS_BEGIN = new IElementType("CLASS_BEGIN", RegExpLanguage.INSTANCE);
    IElementType CLASS_END = new IElementType("CLASS_END", RegExpLanguage.INSTANCE);
    IElementType MINUS = new IElementType("MINUS", RegExpLanguage.INSTANCE);
    IElementType ANDAND = new IElementType("ANDAND", RegExpLanguage.INSTANCE);
    IElementType STAR = new IElementType("STAR", RegExpLanguage.INSTANCE);
    IElementType PLUS = new IElementType("PLUS", RegExpLanguage.INSTANCE);
    IElementType QUEST = new IElementType("QUEST", RegExpLanguage.INSTANCE);
    IElementType LBRACE = new IElementType("LBRACE", RegExpLanguage.INSTANCE);
    IElementType RBRACE = new IElementType("RBRACE", RegExpLanguage.INSTANCE);
    IElementType NUMBER = new IElementType("NUMBER", RegExpLanguage.INSTANCE);
    IElementType COMMA = new IElementType("COMMA", RegExpLanguage.INSTANCE);
    IElementType BACKREF = new IElementType("BACKREF", RegExpLanguage.INSTANCE);
    IElementType NAMED_GROUP_REF = new IElementType("NAMED_GROUP_REF", RegExpLanguage.INSTANCE);
    IElementType BRACKET_EXPRESSION_BEGIN = new IElementType("BRACKET_EXPRESSION_BEGIN", RegExpLanguage.INSTANCE);
    IElementType NAME = new IElementType("NAME", RegExpLanguage.INSTANCE);
    IElementType BRACKET_EXPRESSION_END = new IElementType("BRACKET_EXPRESSION_END", RegExpLanguage.INSTANCE);
    IElementType COMMENT = new IElementType("COMMENT", RegExpLanguage.INSTANCE);
    IElementType BAD_CHARACTER = new IElementType("BAD_CHARACTER", RegExpLanguage.INSTANCE);

    TokenSet CHARACTERS = TokenSet.create(CHARACTER, ESC_CHARACTER, ESC_CTRL_CHARACTER, OCT_CHAR, HEX_CHAR, UNICODE_CHAR);
    TokenSet SIMPLE_CLASSES = TokenSet.create(DOT, CHAR_CLASS, PROPERTY);
    TokenSet BOUNDARIES = TokenSet.create(CARET, DOLLAR, BOUNDARY);
    TokenSet GROUP_BEGINS = TokenSet.create(GROUP_BEGIN, NON_CAPT_GROUP, POS_LOOKAHEAD, NEG_LOOKAHEAD, POS_LOOKBEHIND,
                                            NEG_LOOKBEHIND, NAMED_GROUP);
    TokenSet QUANTIFIERS = TokenSet.create(STAR, PLUS, QUEST, LBRACE);
}
