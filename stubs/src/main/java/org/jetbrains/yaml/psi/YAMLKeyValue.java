// Stand-in of the host platform: a "key: value" pair of a YAML mapping.
package org.jetbrains.yaml.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl;

public class YAMLKeyValue extends YAMLPsiElementImpl implements com.intellij.pom.PomTarget {
    public YAMLKeyValue(ASTNode node) {
        super(node);
    }

    public PsiElement getKey() {
        final ASTNode key = getNode().findChildByType(YAMLTokenTypes.SCALAR_KEY);
        return key == null ? null : key.getPsi();
    }

    public String getKeyText() {
        final PsiElement key = getKey();
        return key == null ? "" : YAMLUtil.unquote(key.getText());
    }

    /** The scalar after the colon, or the compound value on the lines below, or null. */
    public PsiElement getValue() {
        final ASTNode colon = getNode().findChildByType(YAMLTokenTypes.COLON);
        for (ASTNode node = colon == null ? null : colon.getTreeNext(); node != null; node = node.getTreeNext()) {
            if (node.getElementType() != YAMLTokenTypes.WHITESPACE && node.getElementType() != YAMLTokenTypes.EOL
                && node.getElementType() != YAMLTokenTypes.COMMENT) {
                return node.getPsi();
            }
        }
        return null;
    }

    /** The value's text, without the quotes of a quoted scalar or the header and indent of a block scalar. */
    public String getValueText() {
        final PsiElement value = getValue();
        if (value == null) return "";
        final ASTNode node = value.getNode();
        if (node.getElementType() == YAMLTokenTypes.SCALAR_LIST || node.getElementType() == YAMLTokenTypes.SCALAR_TEXT) {
            final String[] lines = value.getText().split("\n", -1);
            final StringBuilder result = new StringBuilder();
            final String separator = node.getElementType() == YAMLTokenTypes.SCALAR_LIST ? "\n" : " ";
            for (int i = 1; i < lines.length; i++) {
                if (result.length() > 0) result.append(separator);
                result.append(lines[i].trim());
            }
            return result.toString();
        }
        return YAMLUtil.unquote(value.getText());
    }

    /** Gives the pair a plain scalar value with this text, in place of the value it has. */
    public void setValueText(String text) {
        final PsiElement value = getValue();
        if (value instanceof LeafElement && YAMLTokenTypes.SCALAR_VALUES.contains(value.getNode().getElementType())) {
            ((LeafElement) value).replaceWithText(text);
            return;
        }
        final LeafPsiElement scalar = new LeafPsiElement(YAMLTokenTypes.TEXT, text);
        if (value != null) {
            getNode().replaceChild(value.getNode(), scalar);
            getNode().addChild(new LeafPsiElement(YAMLTokenTypes.WHITESPACE, " "), scalar);
        }
        else {
            getNode().addChild(new LeafPsiElement(YAMLTokenTypes.WHITESPACE, " "));
            getNode().addChild(scalar);
        }
    }

    @Override
    public String toString() {
        return "YAML key value";
    }
}
