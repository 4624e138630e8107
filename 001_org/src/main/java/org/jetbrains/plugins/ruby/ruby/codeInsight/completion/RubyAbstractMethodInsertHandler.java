package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A method insert handler for one declaration: the chosen item's name is handed on with it to
 * handleInsertMethodSignature.
 */
public abstract class RubyAbstractMethodInsertHandler implements RubyMethodInsertHandler {
  @Nullable
  private final RPsiElement myMethodDeclaration;

  protected RubyAbstractMethodInsertHandler(@Nullable final RPsiElement declaration) {
    myMethodDeclaration = declaration;
  }

  @Override
  public void handleInsert(final InsertionContext context, final LookupElement item) {
    handleInsertMethodSignature(context, myMethodDeclaration, item.getLookupString());
  }
}
