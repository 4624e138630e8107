/*
 * Represents a Ruby `unless` statement built on the shared conditional-statement base. It locates
 * the then body and the optional else block among its children. Its inferred type combines the
 * types of both branches. It also reports its `end` token and implements the formatter-model
 * interfaces.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RUnlessStatementImpl extends RConditionalStatementImpl
        implements RUnlessStatement, RExpressionEx, RFormatStructureElement, RWrapAndIndentCOMPSTMT, RWrapLastChild {
    public RUnlessStatementImpl(final ASTNode astNode) {
        super(astNode);
    }

    @Override
    public void accept(@NotNull final PsiElementVisitor visitor) {
        // Ruby-aware visitors get visitRUnlessStatement; others go to RConditionalStatementImpl's
        // accept.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRUnlessStatement(this);
        } else {
            super.accept(visitor);
        }
    }

    //
    //RUnlessStatement
    //

    @Override
    @NotNull
    public RCompoundStatement getThenBlock() {
        // Takes the first RCompoundStatement child as the body that runs when the condition is
        // false. The assert enforces that such a child exists, because the method is declared
        // @NotNull.
        final RCompoundStatement thenBody = (RCompoundStatement) PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
        assert thenBody != null;
        return thenBody;
    }

    @Override
    @Nullable
    public RElseBlock getElseBlock() {
        // Returns null when the statement has no else clause.
        return (RElseBlock) PsiTreeUtil.getChildOfType(this, RElseBlock.class);
    }

    //
    //RExpressionEx
    //

    @Override
    @NotNull
    public RType getType() {
        return TypeInferenceContext.getCachedOrComputeType(this);
    }

    @Override
    @NotNull
    public RType computeType() {
        // The type starts as the then body's type. When an else block exists, that type is unioned
        // with the type of the else block's body. For example, `unless c then "s" else 1 end`
        // unions the String and Integer types. Without an else block, only the then body's type is
        // returned.
        final RCompoundStatement thenBody = getThenBlock();
        final RElseBlock elseBlock = getElseBlock();
        RType result = thenBody.getType();
        if (elseBlock != null) {
            result = RTypeUtil.union(result, elseBlock.getBody().getType());
        }

        // RTypeUtil.union must not yield null here, since the method is declared @NotNull.
        assert result != null;
        return result;
    }

    @Override
    public ASTNode getEndToken() {
        // Finds the direct child token of type kEND, or returns null if the node has none.
        return getNode().findChildByType(RubyTokenTypes.kEND);
    }
}
