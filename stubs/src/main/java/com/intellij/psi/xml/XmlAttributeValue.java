// Stand-in of the host platform: the value of an attribute of an XML or HTML tag.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlAttributeValue extends PsiElement {
}
