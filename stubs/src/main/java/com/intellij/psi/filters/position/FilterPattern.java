// Stand-in of the host platform: a pattern that asks an element filter (class first, then the element itself).
package com.intellij.psi.filters.position;

import com.intellij.patterns.ObjectPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.util.ProcessingContext;

public class FilterPattern extends ObjectPattern<Object, FilterPattern> {
    private final ElementFilter filter;

    public FilterPattern(ElementFilter filter) {
        super(Object.class);
        this.filter = filter;
    }

    @Override
    public boolean accepts(Object o, ProcessingContext context) {
        return o != null && filter.isClassAcceptable(o.getClass())
               && filter.isAcceptable(o, o instanceof PsiElement ? (PsiElement)o : null)
               && super.accepts(o, context);
    }
}
