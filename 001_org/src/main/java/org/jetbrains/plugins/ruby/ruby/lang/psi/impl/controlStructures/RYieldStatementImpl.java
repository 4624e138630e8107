/*
 * PSI node for a Ruby yield statement: Ruby visitors are dispatched to their yield-specific
 * callback, and the yielded arguments are read from the first list-of-expressions child.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RYieldStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RYieldStatementImpl extends RPsiElementBaseImpl implements RYieldStatement
{
    public RYieldStatementImpl(ASTNode astNode)
    {
        super(astNode);
    }

    @Override
    public void accept(@NotNull final PsiElementVisitor visitor)
    {
        // Ruby visitors get the typed callback, and any other visitor falls back to the generic
        // traversal of the base class.
        if (visitor instanceof RubyElementVisitor)
            ((RubyElementVisitor) visitor).visitRYieldStatement(this);
        else
            super.accept(visitor);
    }

    @NotNull public List<RPsiElement> getArguments()
    {
        // A bare yield has no list child, so an empty list is returned instead of null to keep the
        // NotNull contract.
        final RListOfExpressions list = PsiTreeUtil.getChildOfType(this, RListOfExpressions.class);
        return list == null ? Collections.<RPsiElement>emptyList() : list.getElements();
    }
}
