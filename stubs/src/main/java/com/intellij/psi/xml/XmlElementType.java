// Stand-in of the host platform: node types of XML and HTML trees.
package com.intellij.psi.xml;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.tree.IElementType;

public interface XmlElementType {
    /** The root of an HTML file's tree. */
    IElementType HTML_DOCUMENT = new IElementType("HTML_DOCUMENT", XMLLanguage.INSTANCE);
}
