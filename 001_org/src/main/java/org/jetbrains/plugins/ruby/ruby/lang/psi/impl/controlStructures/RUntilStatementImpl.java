/*
 * Represents a Ruby `until` loop on top of the shared conditional-statement base. It dispatches
 * visitors, returns the loop body, and reports the closing `end` token for code that works with
 * the formatter-model interfaces it implements.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUntilStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RUntilStatementImpl extends RConditionalStatementImpl implements RUntilStatement, RFormatStructureElement, RWrapAndIndentCOMPSTMT, RWrapLastChild {
    public RUntilStatementImpl(final ASTNode astNode) {
        super(astNode);
    }

    @Override
    public void accept(@NotNull final PsiElementVisitor visitor) {
        // Ruby-aware visitors get visitRUntilStatement; others go to the base class.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRUntilStatement(this);
        } else {
            super.accept(visitor);
        }
    }

    //
    //RUntilStatement
    //

    @Override
    public RCompoundStatement getLoopBody() {
        // Takes the first RCompoundStatement child. Unlike the `unless` then block, there is no
        // assert here, so the result can be null when no body child exists.
        return (RCompoundStatement) PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
    }

    public ASTNode getEndToken() {
        // Looks only at direct children for a kEND token and returns null when there is none.
        return getNode().findChildByType(RubyTokenTypes.kEND);
    }
}
