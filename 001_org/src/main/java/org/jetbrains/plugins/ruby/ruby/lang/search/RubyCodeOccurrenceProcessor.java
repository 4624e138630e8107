package org.jetbrains.plugins.ruby.ruby.lang.search;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.TextOccurenceProcessor;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

/**
 * Finds, at each occurrence of a word, the references that point to an element: of each element the
 * search hands on (the token of the occurrence, then the elements holding it), every reference whose
 * range covers the word and that resolves to the element is given to the consumer.
 */
public class RubyCodeOccurrenceProcessor implements TextOccurenceProcessor {
  private final PsiElement myElement;
  private final Processor<PsiReference> myConsumer;

  public RubyCodeOccurrenceProcessor(@NotNull final PsiElement element, @NotNull final Processor<PsiReference> consumer) {
    myElement = element;
    myConsumer = consumer;
  }

  @Override
  public boolean execute(@NotNull final PsiElement element, final int offsetInElement) {
    for (PsiReference reference : element.getReferences()) {
      final TextRange range = reference.getRangeInElement();
      if (range != null && range.getStartOffset() <= offsetInElement && offsetInElement < range.getEndOffset() && reference.isReferenceTo(myElement)) {
        if (!myConsumer.process(reference)) return false;
      }
    }
    return true;
  }
}
