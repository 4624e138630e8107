/*
 * Models an assignment as a PSI element whose first Ruby child is the target, followed by an
 * assignment operator token and then the value. getValue and getOperationType both start from the
 * operator located by getOperation. The expression's type is the value's type, looked up through
 * the type inference context's cache.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * Implementation of an assignment expression
 */
public class RAssignmentExpressionImpl extends RPsiElementBaseImpl implements RAssignmentExpression, RExpressionEx {
    /**
     * Shared utility used to locate the operator token among this element's children.
     */
    private final RubyPsiUtil psiUtil = RubyPsiUtil.getInstance();

    public RAssignmentExpressionImpl(final ASTNode node) {
        super(node);
    }

    @NotNull
    public RPsiElement getObject() {
        // The assert states the precondition that a target child always exists; it is checked only
        // when assertions are enabled.
        final RPsiElement firstRChild = getFirstRChild();
        assert firstRChild != null;
        return firstRChild;
    }

    @Nullable
    public RPsiElement getValue() {
        final PsiElement operation = getOperation();
        // The value is the first Ruby PSI sibling after the operator; without an operator there is
        // no value, and null is returned.
        return operation != null ? PsiTreeUtil.getNextSiblingOfType(operation, RPsiElement.class) : null;
    }

    @Nullable
    public IElementType getOperationType() {
        final PsiElement tOp = getOperation();
        return tOp != null ? tOp.getNode().getElementType() : null;
    }

    @Nullable
    public PsiElement getOperation() {
        // Takes the first child, index 0, that matches the assignment-operator token set;
        // whichever operator matches determines getOperationType.
        return psiUtil.getChildByFilter(this, TokenBNF.tASSGNS, 0);
    }

    public void accept(@NotNull final PsiElementVisitor visitor) {
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor)visitor).visitRAssignmentExpression(this);
        } else {
            super.accept(visitor);
        }
    }

    @NotNull
    public RType getType() {
        // Type lookup is routed through the type inference context's cache rather than calling
        // computeType directly.
        return TypeInferenceContext.getCachedOrComputeType(this);
    }

    @NotNull
    public RType computeType() {
        // Type of assignment is the assigned value type
        final RPsiElement value = getValue();
        // A missing value or a non-expression value yields the empty type, never null.
        final RType result = value instanceof RExpression ? ((RExpression)value).getType() : REmptyType.INSTANCE;
        return result;
    }
}
