/*
 * Represents one key => value pair in the Ruby PSI tree. The key is the first Ruby PSI child and
 * the value is the child found at filter index 1. Renaming replaces only the key node, using a key
 * parsed from generated text.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.assoc;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RAssocImpl extends RPsiElementBaseImpl implements RAssoc {

    public RAssocImpl(ASTNode node) {
        super(node);
    }

    /**
     * PsiTreeUtil returns the first child of this class, so this is null only when the pair has no
     * Ruby PSI child at all.
     */
    @Nullable
    public RPsiElement getKey() {
        return PsiTreeUtil.getChildOfType(this, RPsiElement.class);
    }

    public String getKeyText() {
        return RubyPsiUtil.getInstance().getElementText(getKey());
    }

    /**
     * Asks for the RPsiElement child at filter index 1, which is the one after the key that getKey
     * takes.
     */
    @Nullable
    public RPsiElement getValue() {
        return RubyPsiUtil.getInstance().getChildByFilter(this, RPsiElement.class, 1);
    }

    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRAssoc(this);
        } else {
            super.accept(visitor);
        }
    }

    /**
     * True when the key node was parsed as an RAssocKey, the key type from the ruby19 package.
     */
    public boolean isRuby19Assoc() {
         return getKey() instanceof RAssocKey;
    }

    @Override
    public PsiElement setName(@NonNls @NotNull String newName) throws IncorrectOperationException {
        RPsiElement key = getKey();
        // With no key there is nothing to rename, so null is returned instead of this.
        if(key == null){
            return null;
        }
        // The new key comes from parsing a throwaway hash literal. For example, newName bar gives
        // { :bar => 'foo'}, whose first pair has the key :bar. Only that key node is swapped in,
        // so this pair's value stays as it was.
        String assocText = "{ :" + newName + " => 'foo'}";
        RAssocList assocList = (RAssocList) RubyElementFactory.createElementFromText(this, assocText);
        key.replace(((RAssoc) assocList.getElements().get(0)).getKey());
        return this;
    }
}
