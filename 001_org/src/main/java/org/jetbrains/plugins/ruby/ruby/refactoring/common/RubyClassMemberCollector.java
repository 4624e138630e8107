/*
 * Collects the elements reached by resolving the references of each element in a visited tree into
 * a set the caller owns. Only the targets shouldCollect accepts are kept, and subclasses narrow
 * the result by overriding it.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

/**
 * Walks an element and collects the members its references lead to, those shouldCollect accepts.
 */
public class RubyClassMemberCollector extends RubyRecursiveElementVisitor {
  private final Set<RPsiElement> myFound;

  protected RubyClassMemberCollector(@NotNull final Set<RPsiElement> found) {
    myFound = found;
  }

  @Override
  public void visitElement(final PsiElement element) {
    for (PsiReference reference : element.getReferences()) {
      // A reference that does not resolve gives null, which the instanceof test then skips.
      final PsiElement target = reference.resolve();
      if (target instanceof RPsiElement && shouldCollect((RPsiElement)target)) {
        myFound.add((RPsiElement)target);
      }
    }
    // Calling super continues the recursive walk into the children; without it only the starting
    // element would be scanned.
    super.visitElement(element);
  }

  protected boolean shouldCollect(final RPsiElement element) {
    return true;
  }
}
