package org.jetbrains.plugins.ruby.ruby.lang.psi.visitors;

import com.intellij.psi.PsiElement;

/**
 * A Ruby visitor that goes down into the children of every element it visits.
 */
public class RubyRecursiveElementVisitor extends RubyElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
