// Stand-in of the host platform: receives the completion variants and hands each to the host's consumer.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.function.Consumer;

public class CompletionResultSet {
    private final Consumer<LookupElement> consumer;

    public CompletionResultSet(Consumer<LookupElement> consumer) {
        this.consumer = consumer;
    }

    public void addElement(LookupElement element) {
        consumer.accept(element);
    }

    private PrefixMatcher myPrefixMatcher = new PrefixMatcher("");
    /** The host's consumer, before any prefix filter. */
    private Consumer<LookupElement> myTarget;

    /** A result set for the text typed before the caret, which variants must begin with. */
    public CompletionResultSet(Consumer<LookupElement> consumer, PrefixMatcher prefixMatcher) {
        this(element -> {
            if (prefixMatcher.prefixMatches(element.getLookupString())) consumer.accept(element);
        });
        myPrefixMatcher = prefixMatcher;
        myTarget = consumer;
    }

    public PrefixMatcher getPrefixMatcher() {
        return myPrefixMatcher;
    }

    /** The same variants' consumer, taking only the variants the other matcher accepts. */
    public CompletionResultSet withPrefixMatcher(PrefixMatcher matcher) {
        return new CompletionResultSet(myTarget != null ? myTarget : consumer, matcher);
    }
}
