/*
 * Models a Ruby reference whose parts are joined by a tCOLON2 or tCOLON3 token. It finds that
 * delimiter among its direct children through the shared RubyPsiUtil helper. A tCOLON3 form gets a
 * Colon3Reference, and every other form gets the base reference. It can also gather the nested
 * constants and route Ruby visitors to their own callback.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.Colon3Reference;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class RColonReferenceImpl extends RReferenceBase implements RColonReference {
    private final RubyPsiUtil psiUtil;
    /**
     * Holds both delimiter kinds, so one lookup in getDelimiter finds whichever separator this
     * node has.
     */
    private static final TokenSet colonTokens = TokenSet.create(RubyTokenTypes.tCOLON2, RubyTokenTypes.tCOLON3);

    public RColonReferenceImpl(ASTNode node) {
        super(node);

        psiUtil = RubyPsiUtil.getInstance();
    }

    @Override
    @Nullable
    public PsiElement getDelimiter() {
        assert (isValid()) : "Colon reference is not valid " + getText();
        // Returns the first matching child (index 0), or null if neither token is present.
        return psiUtil.getChildByFilter(this, colonTokens, 0);
    }

    @Override
    @Nullable
    public PsiReference getReference() {
        // A tCOLON3 node whose getValue is null still falls through to the base reference.
        if (isColon3Reference()) {
            RPsiElement value = getValue();
            if (value != null) {
                return new Colon3Reference(this, value);
            }
        }
        return super.getReference();
    }

    @Override
    public boolean isColon3Reference() {
        // True whenever any tCOLON3 child exists, wherever it sits among the children.
        return psiUtil.getChildByFilter(this, RubyTokenTypes.tCOLON3, 0) != null;
    }

    @Override
    public List<RConstant> getConstantList() {
        final List<RConstant> result = new ArrayList<RConstant>();
        // The recursive visitor walks all descendants, so constants at any depth are collected in
        // visit order. The node itself is never added, and the result is an empty list when no
        // constant is found.
        this.acceptChildren(new RubyRecursiveElementVisitor() {
            @Override
            public void visitRConstant(RConstant constant) {
                result.add(constant);
            }
        });
        return result;
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // Ruby visitors get the dedicated callback, and any other visitor gets the generic
        // handling from the superclass.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRColonReference(this);
        } else {
            super.accept(visitor);
        }
    }
}
