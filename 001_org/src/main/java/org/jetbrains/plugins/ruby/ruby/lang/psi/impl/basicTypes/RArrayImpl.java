/*
 * Models a Ruby array literal. Its elements come from its RListOfExpressions child. Its type,
 * cached through TypeInferenceContext, is an RArrayType whose element type is the union of the
 * types of its leading expressions. References are first sought from ParamDefMatcher for the
 * non-qualified form, then from the base element.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefMatcher;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RArrayType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RArrayImpl extends RPsiElementBaseImpl implements RArray, RExpressionEx {

    public RArrayImpl(ASTNode node) {
        super(node);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRArray(this);
        } else {
            super.accept(visitor);
        }
    }

    /**
     * The fallback uses super.getReference() because this class's getReference delegates back
     * here; calling it would recurse.
     */
    public PsiReference getReferenceEx(boolean fqn){
        if (!fqn) {
            ParamDefReference reference = ParamDefMatcher.createParamDefReference(this, null);
            if (reference != null) {
                return reference;
            }
        }
        return super.getReference();
    }

    @Override
    public PsiReference getReference() {
        return getReferenceEx(false);
    }

    @NotNull
    public RType getType() {
        return TypeInferenceContext.getCachedOrComputeType(this);
    }

    @NotNull
    public RType computeType() {
        final List<RPsiElement> elements = getElements();
        // Starting from REmptyType means an array with no expressions yields an RArrayType over
        // the empty type. Each counted expression widens the union by one type.
        RType inner = REmptyType.INSTANCE;
        // only the first 5 expressions contribute to the element type
        int counted = 0;
        // Elements that are not RExpression are skipped and do not use up the cap. For six
        // expressions such as [1, 'a', 2, 3.0, :s, nil], the types of the first five are unioned
        // and the type of nil is never requested.
        for (int i = 0, n = elements.size(); i < n && counted < 5; i++) {
            RPsiElement element = elements.get(i);
            if (element instanceof RExpression) {
               inner = RTypeUtil.union(inner, ((RExpression)element).getType());
               counted++;
            }
        }
        return new RArrayType(getProject(), inner);
    }

    @NotNull
    public List<RPsiElement> getElements(){
        // Without a list child the array has no elements, and an empty list is returned rather
        // than null.
        RListOfExpressions list = (RListOfExpressions) PsiTreeUtil.getChildOfType(this, RListOfExpressions.class);
        return list != null ? list.getElements() : Collections.<RPsiElement>emptyList();
    }

}
