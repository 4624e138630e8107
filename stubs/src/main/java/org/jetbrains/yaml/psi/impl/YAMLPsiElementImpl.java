// Stand-in of the host platform: the PSI of a YAML node.
package org.jetbrains.yaml.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.psi.YAMLPsiElement;

import java.util.ArrayList;
import java.util.List;

public class YAMLPsiElementImpl extends ASTWrapperPsiElement implements YAMLPsiElement {
    public YAMLPsiElementImpl(ASTNode node) {
        super(node);
    }

    @Override
    public List<YAMLPsiElement> getYAMLElements() {
        final List<YAMLPsiElement> result = new ArrayList<>();
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof YAMLPsiElement) result.add((YAMLPsiElement) child);
        }
        return result;
    }

    @Override
    public String toString() {
        return "YAML " + getNode().getElementType();
    }
}
