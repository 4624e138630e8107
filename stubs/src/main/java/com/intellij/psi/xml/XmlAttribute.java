// Stand-in of the host platform: an attribute of an XML or HTML tag.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlAttribute extends PsiElement {
}
