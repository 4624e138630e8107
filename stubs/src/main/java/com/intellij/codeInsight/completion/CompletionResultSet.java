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
}
