package org.jetbrains.plugins.ruby.rails.associations;

import com.intellij.psi.PsiElement;

import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Hands each call the {@link org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter} meets to
 * {@link #visitElement}: the whole call for calls, the identifier for bare names. A call the visitor
 * doesn't handle has its block interpreted in turn, with the visitor as self.
 */
public abstract class RPsiElementVisitor implements PsiCallable {
  /**
   * @return true when the element is handled; false to look into the call's block
   */
  public abstract boolean visitElement(RPsiElement element);

  @Override
  public void processCall(RCallArguments arguments) {
    final PsiElement element = arguments.getRCallElement();
    if (element instanceof RPsiElement && visitElement((RPsiElement)element)) return;
    arguments.interpretBlockWithGivenSelf(this);
  }
}
