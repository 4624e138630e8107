/*
 * Represents a Ruby `return` statement. It exposes the returned values from its child expression
 * list and infers the statement's type from how many values there are. getType goes through
 * TypeInferenceContext, and computeType holds the inference rules.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RReturnStatementImpl extends RPsiElementBaseImpl implements RReturnStatement, RExpressionEx {
    public RReturnStatementImpl(final ASTNode astNode) {
        super(astNode);
    }

    @Override
    public void accept(@NotNull final PsiElementVisitor visitor) {
        // Ruby-aware visitors get visitRReturnStatement; any other visitor uses the base-class
        // accept.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRReturnStatement(this);
        } else {
            super.accept(visitor);
        }
    }

    //
    //RReturnStatement
    //

    @Override
    @NotNull
    public List<RPsiElement> getReturnValues() {
        // A bare `return` has no expression-list child, so this yields an empty list rather than
        // null.
        final RListOfExpressions returnList = getReturnList();
        return returnList != null ? returnList.getElements() : Collections.<RPsiElement>emptyList();
    }

    @Override
    public RListOfExpressions getReturnList() {
        // Takes the first RListOfExpressions child of this node, or null when there is none.
        return PsiTreeUtil.getChildOfType(this, RListOfExpressions.class);
    }

    //
    //RExpressionEx
    //

    @Override
    @NotNull
    public RType getType() {
        // This element is handed to TypeInferenceContext.getCachedOrComputeType instead of
        // inferring inline; computeType below contains the actual rules.
        return TypeInferenceContext.getCachedOrComputeType(this);
    }

    @Override
    @NotNull
    public RType computeType() {
        // The result depends on the value count. Zero values, as in `return`, give NilClass. One
        // value, as in `return x`, gives that value's own type. Two or more, as in `return a, b`,
        // give Array, because Ruby packs multiple return values into an array.
        final List<RPsiElement> values = getReturnValues();
        if (values.isEmpty()) {
            return RTypeFactory.createTypeClassName("NilClass", this);
        }
        if (values.size() == 1) {
            final RPsiElement element = values.get(0);
            // A single value that is not an RExpression has no type to ask for, so it maps to
            // REmptyType.INSTANCE.
            final RType result = element instanceof RExpression ? ((RExpression)element).getType() : REmptyType.INSTANCE;
            assert result != null;
            return result;

        }
        // Reached only with two or more values; the individual element types are not consulted.
        return RTypeFactory.createTypeClassName("Array", this);
    }
}
