// Stand-in of the host platform: a completion item with a priority and a group; items of a higher group, then of a
// higher priority, are listed first.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public final class PrioritizedLookupElement extends LookupElement {
    private final LookupElement myDelegate;
    private final double myPriority;
    private final int myGrouping;

    private PrioritizedLookupElement(LookupElement delegate, double priority, int grouping) {
        myDelegate = delegate;
        myPriority = priority;
        myGrouping = grouping;
    }

    public static LookupElement withPriority(LookupElement element, double priority) {
        return new PrioritizedLookupElement(getDelegate(element), priority, getGrouping(element));
    }

    public static LookupElement withGrouping(LookupElement element, int grouping) {
        return new PrioritizedLookupElement(getDelegate(element), getPriority(element), grouping);
    }

    private static LookupElement getDelegate(LookupElement element) {
        return element instanceof PrioritizedLookupElement ? ((PrioritizedLookupElement) element).myDelegate : element;
    }

    /**
     * Only the element itself is checked, so a prioritized element wrapped in another decorator
     * gives 0 here; the platform looks through decorators with as().
     */
    public static double getPriority(LookupElement element) {
        return element instanceof PrioritizedLookupElement ? ((PrioritizedLookupElement) element).myPriority : 0;
    }

    public static int getGrouping(LookupElement element) {
        return element instanceof PrioritizedLookupElement ? ((PrioritizedLookupElement) element).myGrouping : 0;
    }

    public LookupElement getDelegate() {
        return myDelegate;
    }

    @Override
    public String getLookupString() {
        return myDelegate.getLookupString();
    }

    @Override
    public void handleInsert(InsertionContext context) {
        myDelegate.handleInsert(context);
    }
}
