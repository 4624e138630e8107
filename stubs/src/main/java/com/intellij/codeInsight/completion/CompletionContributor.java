// Stand-in of the host platform: a completion contributor holds providers, each under a completion type and a
// pattern of the position; fillCompletionVariants (basic completion) runs the basic providers whose pattern matches.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
    private final List<Object[]> providers = new ArrayList<>();

    public final void extend(CompletionType type, ElementPattern<? extends PsiElement> place,
                             CompletionProvider<CompletionParameters> provider) {
        providers.add(new Object[]{type, place, provider});
    }

    @SuppressWarnings("unchecked")
    public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
        for (Object[] entry : providers) {
            ProcessingContext context = new ProcessingContext();
            if (entry[0] == CompletionType.BASIC
                && ((ElementPattern<?>)entry[1]).accepts(parameters.getPosition(), context)) {
                ((CompletionProvider<CompletionParameters>)entry[2]).addCompletionVariants(parameters, context, result);
            }
        }
    }

    /** Called before completion starts in a file; by default nothing is to be prepared. */
    public void beforeCompletion(CompletionInitializationContext context) {
    }
}
