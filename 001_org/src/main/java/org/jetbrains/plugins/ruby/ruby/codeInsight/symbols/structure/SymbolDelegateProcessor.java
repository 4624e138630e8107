package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;

/**
 * Wraps a processor and hands it everything; subclasses see each symbol on the way. The walk finds
 * the wrapped processor through getOriginalProcessor.
 */
public class SymbolDelegateProcessor implements SymbolProcessor {
  private final SymbolProcessor myOriginalProcessor;

  public SymbolDelegateProcessor(@NotNull final SymbolProcessor originalProcessor) {
    myOriginalProcessor = originalProcessor;
  }

  @NotNull
  public SymbolProcessor getOriginalProcessor() {
    return myOriginalProcessor;
  }

  public boolean process(final Symbol symbol, final Context context) {
    return myOriginalProcessor.process(symbol, context);
  }

  @Nullable
  public String getName() {
    return myOriginalProcessor.getName();
  }

  @Nullable
  public PsiElement getInvocationPoint() {
    return myOriginalProcessor.getInvocationPoint();
  }
}
