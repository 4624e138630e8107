/*
 * Models a Ruby reference joined by a tDOT token. Ruby visitors are routed to visitRDotReference,
 * and getDelimiter looks up the dot among the direct children using the shared RubyPsiUtil helper.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RDotReferenceImpl extends RReferenceBase implements RDotReference {

    private final RubyPsiUtil psiUtil;


    public RDotReferenceImpl(ASTNode node) {
        super(node);
        psiUtil = RubyPsiUtil.getInstance();
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRDotReference(this);
        } else {
            super.accept(visitor);
        }
    }

    @Override
    @Nullable
    public PsiElement getDelimiter() {
        assert (isValid()) : "Dot reference is not valid " + getText();
        // Returns the first tDOT child, or null when the node has none.
        return psiUtil.getChildByFilter(this, RubyTokenTypes.tDOT, 0);
    }
}
