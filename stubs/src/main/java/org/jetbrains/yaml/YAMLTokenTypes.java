// Stand-in of the host platform: the tokens of YAML text.
package org.jetbrains.yaml;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface YAMLTokenTypes {
    IElementType EOL = new IElementType("EOL", YAMLLanguage.INSTANCE);
    IElementType WHITESPACE = new IElementType("WHITESPACE", YAMLLanguage.INSTANCE);
    IElementType COMMENT = new IElementType("COMMENT", YAMLLanguage.INSTANCE);
    IElementType DOCUMENT_MARKER = new IElementType("DOCUMENT_MARKER", YAMLLanguage.INSTANCE);
    IElementType DOCUMENT_END = new IElementType("DOCUMENT_END", YAMLLanguage.INSTANCE);
    IElementType SEQUENCE_MARKER = new IElementType("SEQUENCE_MARKER", YAMLLanguage.INSTANCE);
    IElementType SCALAR_KEY = new IElementType("SCALAR_KEY", YAMLLanguage.INSTANCE);
    IElementType COLON = new IElementType("COLON", YAMLLanguage.INSTANCE);
    /** a plain scalar */
    IElementType TEXT = new IElementType("TEXT", YAMLLanguage.INSTANCE);
    IElementType SCALAR_STRING = new IElementType("SCALAR_STRING", YAMLLanguage.INSTANCE);
    IElementType SCALAR_DSTRING = new IElementType("SCALAR_DSTRING", YAMLLanguage.INSTANCE);
    /** a literal block scalar, "|" and its lines */
    IElementType SCALAR_LIST = new IElementType("SCALAR_LIST", YAMLLanguage.INSTANCE);
    /** a folded block scalar, ">" and its lines */
    IElementType SCALAR_TEXT = new IElementType("SCALAR_TEXT", YAMLLanguage.INSTANCE);

    TokenSet SCALAR_VALUES = TokenSet.create(TEXT, SCALAR_STRING, SCALAR_DSTRING, SCALAR_LIST, SCALAR_TEXT);
}
