/*
 * Represents a Ruby `undef` statement. It exposes the undefined items both as PSI elements taken
 * from its child expression list and as their source texts. getNames is built on top of
 * getElements, so both stay in the same order.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUndefStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RUndefStatementImpl extends RPsiElementBaseImpl implements RUndefStatement {
    public RUndefStatementImpl(final ASTNode astNode) {
        super(astNode);
    }

    @Override
    public void accept(@NotNull final PsiElementVisitor visitor) {
        // Ruby-aware visitors get visitRUndefStatement; others use the base-class accept.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRUndefStatement(this);
        } else {
            super.accept(visitor);
        }
    }

    //
    //RUndefStatement
    //

    @NotNull
    public List<RPsiElement> getElements() {
        // Uses the first RListOfExpressions child. When it is absent, an empty list is returned,
        // so callers never see null.
        final RListOfExpressions elements = PsiTreeUtil.getChildOfType(this, RListOfExpressions.class);
        return elements != null ? elements.getElements() : Collections.<RPsiElement>emptyList();
    }

    @NotNull
    public List<String> getNames() {
        // Produces one string per element, in element order, with each text taken from
        // RubyPsiUtil. Duplicate names are kept, so `undef a, a` yields two entries.
        final List<String> result = new ArrayList<String>();
        for (RPsiElement element : getElements()) {
            result.add(RubyPsiUtil.getInstance().getElementText(element));
        }
        return result;
    }
}
