// Stand-in of the host platform: the node types of regular expression trees.
package org.intellij.lang.regexp;

import com.intellij.psi.tree.IElementType;

/**
 * Holds only some of the platform's regular expression node types; the platform interface also
 * declares others, such as PROPERTY.
 */
public interface RegExpElementTypes {
    IElementType PATTERN = new IElementType("PATTERN", RegExpLanguage.INSTANCE);
    IElementType BRANCH = new IElementType("BRANCH", RegExpLanguage.INSTANCE);
    IElementType CLOSURE = new IElementType("CLOSURE", RegExpLanguage.INSTANCE);
    IElementType QUANTIFIER = new IElementType("QUANTIFIER", RegExpLanguage.INSTANCE);
    IElementType CHAR = new IElementType("CHAR", RegExpLanguage.INSTANCE);
    IElementType SIMPLE_CLASS = new IElementType("SIMPLE_CLASS", RegExpLanguage.INSTANCE);
    IElementType CLASS = new IElementType("CLASS", RegExpLanguage.INSTANCE);
    IElementType CHAR_RANGE = new IElementType("CHAR_RANGE", RegExpLanguage.INSTANCE);
    IElementType POSIX_BRACKET_EXPRESSION = new IElementType("POSIX_BRACKET_EXPRESSION", RegExpLanguage.INSTANCE);
    IElementType GROUP = new IElementType("GROUP", RegExpLanguage.INSTANCE);
    IElementType OPTIONS = new IElementType("OPTIONS", RegExpLanguage.INSTANCE);
    IElementType BACKREF = new IElementType("BACKREF", RegExpLanguage.INSTANCE);
    IElementType NAMED_GROUP_REF = new IElementType("NAMED_GROUP_REF", RegExpLanguage.INSTANCE);
    IElementType BOUNDARY = new IElementType("BOUNDARY", RegExpLanguage.INSTANCE);
}
