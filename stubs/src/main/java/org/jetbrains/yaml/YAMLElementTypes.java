// Stand-in of the host platform: the nodes of a YAML tree.
package org.jetbrains.yaml;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

public interface YAMLElementTypes {
    IFileElementType FILE = new IFileElementType("YAML_FILE", YAMLLanguage.INSTANCE);
    IElementType DOCUMENT = new IElementType("DOCUMENT", YAMLLanguage.INSTANCE);
    IElementType KEY_VALUE_PAIR = new IElementType("KEY_VALUE_PAIR", YAMLLanguage.INSTANCE);
    /** a mapping or sequence below a key, or a sequence item's content */
    IElementType COMPOUND_VALUE = new IElementType("COMPOUND_VALUE", YAMLLanguage.INSTANCE);
    IElementType SEQUENCE_ITEM = new IElementType("SEQUENCE_ITEM", YAMLLanguage.INSTANCE);
    /** a scalar standing on its own line, not as a key's value */
    IElementType SCALAR = new IElementType("SCALAR", YAMLLanguage.INSTANCE);
}
