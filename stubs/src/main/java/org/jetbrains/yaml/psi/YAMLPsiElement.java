// Stand-in of the host platform: an element of a YAML tree.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface YAMLPsiElement extends PsiElement {
    /** The YAML elements directly below this one. */
    List<YAMLPsiElement> getYAMLElements();
}
