package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The insert handler of a method's completion item: once the name is written, it writes what is to
 * follow it.
 */
public interface RubyMethodInsertHandler extends InsertHandler<LookupElement> {
  /**
   * Writes what follows the method name just inserted, at the context's tail offset.
   *
   * @param declaration the method's declaration, null when it has none
   * @param methodName  the name written
   */
  void handleInsertMethodSignature(InsertionContext context, @Nullable RPsiElement declaration, String methodName);
}
