/*
 * Implements a hash or assoc list node. Its type is always the Hash class, cached through
 * TypeInferenceContext. Its elements are its Ruby PSI children in source order, and both lookup by
 * key text and appending a new pair work over that list. References come from ParamDefMatcher when
 * one applies, and otherwise from the base element.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.assoc;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefMatcher;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RAssocListImpl extends RPsiElementBaseImpl implements RAssocList, RExpressionEx {
    public RAssocListImpl(ASTNode node) {
        super(node);
    }

    @NotNull
    public RType getType() {
        return TypeInferenceContext.getCachedOrComputeType(this);
    }

    @NotNull
    public RType computeType() {
        return RTypeFactory.createTypeClassName("Hash", this);
    }

    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRAssocList(this);
        } else {
            super.accept(visitor);
        }
    }

    /**
     * Param-def references are tried only for the non-qualified form, and a null from the matcher
     * falls through to the base reference. The fallback must call super.getReference(), because
     * this class's getReference routes back here and would recurse.
     */
    @Override
    public PsiReference getReferenceEx(boolean fqn) {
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
    public List<RPsiElement> getElements() {
        return RubyPsiUtil.getInstance().getChildrenByFilter(this, RPsiElement.class);
    }

    /**
     * Scans elements in order and returns the value of the first pair whose key text equals name,
     * so with duplicate keys the earliest wins. Elements that are not RAssoc are skipped. The
     * result is null when nothing matches or when the matching pair has no value. name is
     * dereferenced as soon as an RAssoc is reached.
     */
    @Nullable
    public PsiElement findValueByName(String name) {
        for (RPsiElement element : getElements()) {
            if (element instanceof RAssoc && name.equals(((RAssoc) element).getKeyText())) {
                return ((RAssoc) element).getValue();
            }
        }
        return null;
    }

    
    /**
     * Appends assoc as the new last element and returns the node that addAfter reports, cast to
     * RAssoc.
     */
    public RAssoc addAssoc(RAssoc assoc){
        List<RPsiElement> elements = getElements();
        // With no elements there is no earlier pair to separate from, so only a newline is placed
        // after the first child, followed by the pair, with no comma.
        if(elements.isEmpty()){
            final PsiElement psi = addAfter(RubyElementFactory.createNewLine(this), getFirstChild());
            return (RAssoc) addAfter(assoc, psi);
        }
        // Each insertion is anchored on the node added just before it, so the order is always
        // comma, newline, pair. For { :a => 1 }, adding :b => 2 places a comma after :a => 1, then
        // a newline, then :b => 2.
        final PsiElement last = elements.get(elements.size() - 1);
        PsiElement added = addAfter(RubyElementFactory.createComma(this), last);
        added = addAfter(RubyElementFactory.createNewLine(this), added);
        return (RAssoc) addAfter(assoc, added);
    }
}
