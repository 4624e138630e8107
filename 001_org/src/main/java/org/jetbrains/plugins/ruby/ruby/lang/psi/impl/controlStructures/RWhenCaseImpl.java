/*
 * Represents one `when` branch of a Ruby `case` expression. It gives access to the branch's list
 * of match expressions and to its body, each found by child type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RWhenCaseImpl extends RPsiElementBaseImpl implements RWhenCase, RWrapAndIndentCOMPSTMT {
    public RWhenCaseImpl(ASTNode node) {
        super(node);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // Ruby-aware visitors get visitRWhenCase; others use the base-class accept.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRWhenCase(this);
        } else {
            super.accept(visitor);
        }
    }

    //
    //RWhenCase
    //

    @Override
    public RListOfExpressions getCaseExpression() {
        // The match values after `when`, such as `1, 2` in `when 1, 2`, come from the first
        // RListOfExpressions child. The result is null if that child is absent.
        return (RListOfExpressions) PsiTreeUtil.getChildOfType(this, RListOfExpressions.class);
    }

    @Override
    public RCompoundStatement getCaseBody() {
        // The statements run when this branch matches, taken from the first RCompoundStatement
        // child. The result is null if that child is absent.
        return (RCompoundStatement) PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
    }
}
