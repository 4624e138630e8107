/*
 * Quick fix that removes an empty pair of parentheses after a method call by replacing the call
 * with the text that precedes them. It searches from the flagged element up through its parents
 * for the first whose whole text ends in "()". It uses the same matcher as the visitor and stops
 * at any RContainer.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.parentheses.afterMethodCall;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RemoveRedundantParenthesesFix extends RubyFix {

  @Override
  protected void doFix(Project project, ProblemDescriptor descriptor) throws IncorrectOperationException {
    PsiElement element = descriptor.getPsiElement();

    // Walk up until an element ending in empty parentheses is found, stopping at a container
    PsiElement currentElement = element;
    // For an element whose text is "foo", nothing matches. Its parent "foo()" yields "foo", and
    // that parent becomes the element that is replaced.
    String identifier = RubyParenthesesAfterMethodCallVisitor.identifierBeforeParentheses(element.getText());
    while (identifier == null && currentElement != null) {
      currentElement = currentElement.getParent();
      // Reaching a container ends the search with identifier still null, so nothing is replaced.
      if(currentElement instanceof RContainer) break;
      identifier = RubyParenthesesAfterMethodCallVisitor.identifierBeforeParentheses(currentElement.getText());
    }

    // The replacement is built from the matched prefix only. For "obj.bar( )" the new element is
    // created from "obj.bar".
    RPsiElement newElement = currentElement != null && identifier != null
                             ? RubyElementFactory.createElementFromText(currentElement, identifier)
                             : null;
    if(newElement != null) {
      currentElement.replace(newElement);
    }
  }

  @NotNull
  @Override
  public String getName() {
    return RBundle.message("inspection.parentheses.after.method.call.fix");
  }
}
