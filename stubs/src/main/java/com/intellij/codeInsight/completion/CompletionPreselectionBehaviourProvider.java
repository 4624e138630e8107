// Stand-in of the host platform: lets a language say whether the first completion item is selected at once.
package com.intellij.codeInsight.completion;

public abstract class CompletionPreselectionBehaviourProvider {
    public boolean shouldPreselectFirstSuggestion(CompletionParameters parameters) {
        return true;
    }
}
